/*
 * Reads the 18-byte GPS block in order into the inherited map, with time as epoch milliseconds and
 * coordinates as unsigned degrees. Fewer than 18 bytes makes Netty throw
 * IndexOutOfBoundsException, and extra bytes are ignored.
 */
package com.valdanix.kks.common;

import com.valdanix.common.protocol.DateUtil;
import com.valdanix.common.protocol.packet.AbstractPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * GPS 信息(18byte)：
 * 日期时间(6byte) + GPS 信息长度/卫星数(1byte) + 纬度(4byte) + 经度(4byte) + 速度(1byte) + 航向/状态(2byte)
 */
public class GpsPosition extends AbstractPacket {

    public GpsPosition() {
        super("GpsPosition");
    }

    public void unpack(byte[] bytes) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        byte[] tmpByte = new byte[6];
        byteBuf.readBytes(tmpByte);
        super.put("worldSeconds", DateUtil.readDateBySix(tmpByte).getTime());

        // 高 4 位为 GPS 信息长度，低 4 位为卫星数
        super.put("gpsNum", byteBuf.readUnsignedByte() & 0x0F);

        // The raw value counts 1/30000 minute: 40500000 / 30000 = 1350 minutes, and / 60 = 22.5;
        // the sign lives only in latCode and lonCode.
        super.put("lat", byteBuf.readUnsignedInt() / 30000.0 / 60);
        super.put("lng", byteBuf.readUnsignedInt() / 30000.0 / 60);

        // Stored as a Short, the type readUnsignedByte returns.
        super.put("gpsSpeed", byteBuf.readUnsignedByte());

        // Bit0~Bit9 航向；Bit10 0南纬/1北纬；Bit11 0东经/1西经；Bit12 是否已定位
        int stateDirection = byteBuf.readUnsignedShort();
        super.put("gpsDirection", stateDirection & 0x03FF);
        super.put("latCode", ((stateDirection >> 10) & 1) == 0 ? "S" : "N");
        super.put("lonCode", ((stateDirection >> 11) & 1) == 0 ? "E" : "W");
        super.put("isValid", ((stateDirection >> 12) & 1) == 1);
    }
}
