/*
 * Packet with code 81: pack returns an empty array and unpack reads nothing.
 */
package com.valdanix.kks.protocol.packet;

public class Packet0x81 extends AbstractPacket {

    public Packet0x81() {
        super("81");
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    public void unpack(byte[] bytes) {

    }
}
