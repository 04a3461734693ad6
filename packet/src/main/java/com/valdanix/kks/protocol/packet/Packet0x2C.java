/*
 * Decodes a location report of cell-tower and Wi-Fi readings into the packet's parameter map, and
 * pack returns an empty array. unpack reads in wire order: a six-byte time, country and network
 * codes, seven six-byte tower records, one skipped byte, a Wi-Fi count and that many seven-byte
 * Wi-Fi records.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.kks.common.StationParam;
import com.valdanix.kks.common.WifiParam;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class Packet0x2C extends AbstractPacket {

    public Packet0x2C() {
        super("2C");
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    public void unpack(byte[] bytes) {

        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        byte[] tmpByte = new byte[6];
        byteBuf.readBytes(tmpByte);
        Date gpsTime = DateUtil.readDateBySix(tmpByte);
        super.put("worldSeconds", gpsTime.getTime());

        String mcc = String.valueOf(byteBuf.readUnsignedShort());
        super.put("mcc", mcc);
        String mnc = String.valueOf(byteBuf.readUnsignedByte());
        super.put("mnc", mnc);

        List<StationParam> stationParams = Lists.newArrayList();
        int stationNumber = 7;
        // The tower count is fixed at seven and not read from the input, so 42 tower bytes must
        // follow the codes.
        for (int i=0; i<stationNumber; i++) {

            StationParam stationParam = new StationParam();

            stationParam.setLac(String.valueOf(byteBuf.readUnsignedShort()));

            tmpByte = new byte[3];
            byteBuf.readBytes(tmpByte);
            // Each byte is masked after shifting because Java bytes are signed, so bytes 01 FF 80
            // give 0x01FF80 = 130944, while an unmasked FF would fill the higher bits with ones.
            int cid = ((0xFF & (tmpByte[2])) | (0xFF00 & (tmpByte[1] << 8)) | (0xFF0000 & (tmpByte[0] << 16)));
            stationParam.setCid(String.valueOf(cid));

            stationParam.setRx(String.valueOf(byteBuf.readUnsignedByte()));

            stationParams.add(stationParam);
        }

        // Read only to step past it, and the value is dropped.
        byteBuf.readUnsignedByte(); //麦头

        List<WifiParam> wifiParams = Lists.newArrayList();

        // The count is unsigned, from 0 to 255, and zero leaves wifiParams empty.
        int wifiNumber = byteBuf.readUnsignedByte();
        for (int i=0; i<wifiNumber; i++) {

            WifiParam wifiParam = new WifiParam();

            tmpByte = new byte[6];
            byteBuf.readBytes(tmpByte);
            wifiParam.setMac(ByteUtil.bytesToHexString(tmpByte));

            wifiParam.setSignalIntensity(String.valueOf(byteBuf.readUnsignedByte()));

            wifiParams.add(wifiParam);
        }

        super.put("wifiNumber",wifiNumber);
        super.put("wifiParams", wifiParams);
        super.put("stationNumber", stationNumber);
        super.put("stationParams", stationParams);

        setBusinessDataType();

    }

    /**
     * Always tags this report with the single STAFF_LBS_WIFI type, whatever the readings contain.
     */
    private void setBusinessDataType() {

        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        businessDataSet.add(BusinessDataEnum.STAFF_LBS_WIFI);

        super.put("businessDataType", getBusinessDataType(businessDataSet));
    }
}
