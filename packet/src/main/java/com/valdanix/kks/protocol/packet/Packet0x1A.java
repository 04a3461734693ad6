/*
 * Decodes a 40-byte GPS network request: an 18-byte GPS block via GpsPosition, a 21-byte ASCII
 * phone number and a language byte. The reply is built by Packet0x16's pack from these parameters,
 * which reads lng and lat, so unpack has to run before pack. The business type is always STAFF_GPS
 * alone.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.kks.common.GpsPosition;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Set;

/**
 * 0x1A：gps联网请求
 * GPS 信息(18byte)
 * Phone Number(21 byte)
 * 语言(1byte)：0x00:简体中文,0x01:繁體中文,0x02:英文
 * 应答：
 * 以 0x16 应答，格式内容一致
 */
public class Packet0x1A extends AbstractPacket {

    public Packet0x1A() {
        super("1A");
    }

    @Override
    public byte[] pack() {
        // Only pack is called on the new Packet0x16, so its own fields play no part; the reply
        // depends only on the handed-over parameters.
        AbstractPacket abstractPacket = new Packet0x16();
        abstractPacket.setParamMap(getParamMap());
        return abstractPacket.pack();
    }

    public void unpack(byte[] bytes) {
        int gpsMsgLength = 18;
        byte[] gpsMsgBytes = new byte[gpsMsgLength];
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        // 解析GPS信息
        byteBuf.readBytes(gpsMsgBytes);
        GpsPosition gpsPosition = new GpsPosition();
        gpsPosition.unpack(gpsMsgBytes);
        super.getParamMap().putAll(gpsPosition.getParamMap());
        boolean isValid = (boolean) super.get("isValid");

        byte[] tmpByte = new byte[21];
        byteBuf.readBytes(tmpByte);
        super.put("phoneNum", ByteUtil.getAsciiString(tmpByte));

        // 2 gives 1, 0 and 1 give 0, 3 leaves languageSelection unset.
        int language = byteBuf.readUnsignedByte() & 0x03;
        if (language == 0x02) {
            super.put("languageSelection", 1);// 非中文
        } else if (language == 0x00 || language == 0x01) {
            super.put("languageSelection", 0);// 中文
        }

        setBusinessDataType();
    }

    private void setBusinessDataType() {
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        businessDataSet.add(BusinessDataEnum.STAFF_GPS);

        super.put("businessDataType", super.getBusinessDataType(businessDataSet));
    }
}
