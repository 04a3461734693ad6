/*
 * Packet with code 8B: pack returns an empty array and unpack reads nothing.
 */
package com.valdanix.kks.protocol.packet;

public class Packet0x8B extends AbstractPacket {

    public Packet0x8B() {
        super("8B");
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    public void unpack(byte[] bytes) {

    }
}
