/*
 * Decodes a multi-station report: a six-byte time read by DateUtil, mcc, mnc, then as many
 * six-byte station records (LAC, CID, RX) as fit before the last two bytes. The stations and their
 * count go into the map with STAFF_LBS_WIFI as the business type; pack produces no bytes.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.kks.common.StationParam;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 多基站上报
 * 当前时间(6byte)：
 * 年 + 月 + 日 + 时 + 分 + 秒
 * 基站移动国家代码(mcc，位长 2 byte)
 * 基站移动网号(mnc，位长 1 byte)
 * 基站信息 N 个(6byte)：
 * LAC(2byte)
 * CID(3byte)
 * RX(1byte)
 */
public class Packet0x18 extends AbstractPacket {

    public Packet0x18() {
        super("18");
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    public void unpack(byte[] bytes) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);
        // 时间
        byte[] tmpByte = new byte[6];
        byteBuf.readBytes(tmpByte);
        // 当前的世界毫秒数
        Date gpsTime = DateUtil.readDateBySix(tmpByte);
        // Date.getTime gives epoch milliseconds, so this value is in milliseconds whatever its key
        // says.
        super.put("worldSeconds", gpsTime.getTime());
        // 基站mcc(2byte)和mnc(1byte)
        String mcc = String.valueOf(byteBuf.readUnsignedShort());
        super.put("mcc", mcc);
        String mnc = String.valueOf(byteBuf.readUnsignedByte());
        super.put("mnc", mnc);

        // 基站信息，6byte
        List<StationParam> stationParams = Lists.newArrayList();
        // Nine header bytes are already read; the last two are left out and integer division drops
        // any partial record. Example: 20 remaining bytes give (20 - 2) / 6 = 3 stations. With 0
        // or 1 remaining, Java's division toward zero gives 0.
        int stationNumber = (byteBuf.readableBytes() - 2) / 6;
        for (int i = 0; i < stationNumber; i++) {
            StationParam stationParam = new StationParam();
            // LAC(2byte)
            stationParam.setLac(String.valueOf(byteBuf.readUnsignedShort()));
            // CID(3byte)
            tmpByte = new byte[3];
            byteBuf.readBytes(tmpByte);
            // Masked bytes rebuild the CID big-endian, so FF 00 01 gives 16711681.
            int cid = (0x000000FF & tmpByte[2]) | ((0x000000FF & tmpByte[1]) << 8)
                    | ((0x000000FF & tmpByte[0]) << 16);
            stationParam.setCid(String.valueOf(cid));
            // RX(1byte)
            stationParam.setRx(String.valueOf(byteBuf.readUnsignedByte()));
            stationParams.add(stationParam);
        }

        // Always equal to the size of the list built above.
        super.put("stationNumber", stationNumber);
        super.put("stationParams", stationParams);

        setBusinessDataType();
    }

    private void setBusinessDataType() {
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        businessDataSet.add(BusinessDataEnum.STAFF_LBS_WIFI);

        super.put("businessDataType", super.getBusinessDataType(businessDataSet));
    }

}
