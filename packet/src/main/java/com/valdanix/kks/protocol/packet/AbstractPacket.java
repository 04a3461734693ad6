/*
 * Subclasses inherit the parameter map and must convert both ways between body bytes and
 * parameters.
 */
package com.valdanix.kks.protocol.packet;

/**
 * 协议报文基类：按消息号解析终端上报的数据体，组装平台应答的数据体
 */
public abstract class AbstractPacket extends com.valdanix.common.protocol.packet.AbstractPacket {

    public AbstractPacket(String msgCode) {
        super(msgCode);
    }

    public abstract byte[] pack();

    public abstract void unpack(byte[] bytes);
}
