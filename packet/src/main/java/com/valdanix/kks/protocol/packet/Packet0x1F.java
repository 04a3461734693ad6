/*
 * Handles time synchronisation: unpack stores the terminal's six-byte time and a raw two-byte
 * language value, and pack answers with the platform clock, independent of anything unpacked.
 */
package com.valdanix.kks.protocol.packet;

import com.valdanix.common.protocol.DateUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Date;

/**
 * 时间同步 0x1F
 * 终端上报：
 * 当前时间(6byte)：年 + 月 + 日 + 时 + 分 + 秒
 * 语言(2byte)
 * 平台回复：当前UTC时间(4byte) + 保留(2byte)
 */
public class Packet0x1F extends AbstractPacket {

    public Packet0x1F() {
        super("1F");
    }

    @Override
    public byte[] pack() {
        ByteBuf byteBuf = Unpooled.buffer();
        // 获取当前的UTC时间
        int utcTimestamp = (int) (System.currentTimeMillis() / 1000);
        byteBuf.writeInt(utcTimestamp);
        byteBuf.writeShort(0);

        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);
        return bytes;
    }

    public void unpack(byte[] bytes) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);
        // 解析时间
        byte[] tmpByte = new byte[6];
        byteBuf.readBytes(tmpByte);
        // 当前的世界毫秒数
        Date gpsTime = DateUtil.readDateBySix(tmpByte);
        // Epoch milliseconds from Date.getTime, whatever the key says.
        super.put("worldSeconds", gpsTime.getTime());

        // Stored unmasked as 0 to 65535, unlike the one-byte language fields of the other packets.
        super.put("languageSelection", byteBuf.readUnsignedShort());

    }
}
