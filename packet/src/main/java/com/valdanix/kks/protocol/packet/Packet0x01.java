/*
 * Decodes a terminal's ID report: eight ID bytes become a hex string, two type bytes become a
 * device type through DeviceType, and a two-byte time extension is read only when bytes remain
 * after those ten. Only deviceId and deviceType are put into the parameter map; pack produces no
 * bytes.
 */
package com.valdanix.kks.protocol.packet;

import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.kks.common.DeviceType;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 0x01：上报设备ID及终端类型
 * 终端提供设备ID和类型给平台，方便后面的指令下达
 */
public class Packet0x01 extends AbstractPacket {

    public Packet0x01() {
        super("01");
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    public void unpack(byte[] bytes) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        // 设备id，8个字节
        byte[] tmpBytes = new byte[8];
        byteBuf.readBytes(tmpBytes);
        String deviceId = ByteUtil.bytesToHexString(tmpBytes);

        // 固定设备类型，2个字节
        tmpBytes = new byte[2];
        byteBuf.readBytes(tmpBytes);
        String deviceTypeCode = ByteUtil.bytesToHexString(tmpBytes);
        // The hex text of the two type bytes, prefixed with "hex", is the name handed to
        // DeviceType.valueOf.
        String deviceType = DeviceType.valueOf("hex" + deviceTypeCode).getDeviceType();

        // 时间扩展2个字节（可选）：Bit0、Bit1：语言标识
        // Bit3：时区标识
        // Bit4 起：时区值
        if (byteBuf.isReadable()) {
            // Read as a big-endian unsigned short. Example: 0x3208 gives bits 0 and 1 both 0 and
            // bit 3 equal to 1, and 0x3208 >> 4 = 800, which integer division by 100 turns into 8.
            int timeExtend = byteBuf.readUnsignedShort();
            int languageSign1 = timeExtend & 0x0001;
            int languageSign2 = (timeExtend >> 1) & 0x0001;
            int timeZoneSign = (timeExtend >> 3) & 0x0001;
            int timeZone = (timeExtend >> 4) / 100;
        }
        super.put("deviceId", deviceId);
        super.put("deviceType", deviceType);
    }
}
