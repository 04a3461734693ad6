/*
 * Packet 99 has no layout of its own: pack hands this packet's parameters to a Packet0x97 and
 * returns its tower-list frame.
 */
package com.valdanix.kks.protocol.packet;

public class Packet0x99 extends AbstractPacket {

    public Packet0x99() {
        super("99");
    }

    @Override
    public byte[] pack() {

        AbstractPacket abstractPacket = new Packet0x97();
        abstractPacket.setParamMap(super.getParamMap());

        return abstractPacket.pack();
    }

    public void unpack(byte[] bytes) {

    }
}
