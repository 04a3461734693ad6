/*
 * Packet 9A has no layout of its own: pack hands this packet's parameters to a Packet0x96 and
 * returns its coordinate frame.
 */
package com.valdanix.kks.protocol.packet;

public class Packet0x9A extends AbstractPacket {

    public Packet0x9A() {
        super("9A");
    }

    @Override
    public byte[] pack() {

        AbstractPacket abstractPacket = new Packet0x96();
        abstractPacket.setParamMap(super.getParamMap());

        return abstractPacket.pack();
    }

    public void unpack(byte[] bytes) {

    }
}
