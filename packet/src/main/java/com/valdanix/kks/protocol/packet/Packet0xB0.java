/*
 * Decodes a position report and encodes a short frame from part of it. unpack reads in wire order:
 * time, fix flag, two terminal bytes, satellite count, latitude, longitude, speed, direction word,
 * status byte, battery, signal, two skipped bytes, then the same tower and Wi-Fi block as
 * Packet0x2C. It fills the parameter map and sets the flags that setBusinessDataType reads. pack
 * uses worldSeconds, clock and terminalKeepInfo, which unpack stores.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.kks.common.StationParam;
import com.valdanix.kks.common.WifiParam;
import com.valdanix.kks.common.utils.BatteryUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class Packet0xB0 extends AbstractPacket {

    /**
     * isValid is set by unpack, and the three flags below are only ever set to true there.
     * setBusinessDataType reads all four.
     */
    private boolean isValid;
    private boolean stateClockIn = false;
    private boolean stateClockOut = false;
    private boolean stateSos = false;

    public Packet0xB0() {
        super("B0");
    }

    @Override
    public byte[] pack() {

        ByteBuf byteBuf = Unpooled.buffer();

        //GPS 时间
        long time = (Long) super.get("worldSeconds");
        byte[] dateBytes = DateUtil.millisecond2BytesSixAddMonth(time);
        byteBuf.writeBytes(dateBytes);

        //校验值
        byteBuf.writeByte(1);

        //状态
        int clock = (Integer)super.get("clock");
        // Only clock codes 1 and 2 are sent as they are, and any other code, for example 8, is
        // sent as 0.
        if(clock == 1) {
            byteBuf.writeByte(1);
        } else if(clock == 2) {
            byteBuf.writeByte(2);
        } else {
            byteBuf.writeByte(0);
        }

        //终端保留信息
        String hexTerminalKeepInfo = (String)super.get("terminalKeepInfo");
        // Expects a hex string, and unpack stores the two bytes it read here.
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(hexTerminalKeepInfo));

        byte[] bytes = new byte[byteBuf.readableBytes()];

        byteBuf.readBytes(bytes);

        return bytes;
    }

    public void unpack(byte[] bytes) {

        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        byte[] tmpByte = new byte[6];
        byteBuf.readBytes(tmpByte);
        Date gpsTime = DateUtil.readDateBySix(tmpByte);
        super.put("worldSeconds", gpsTime.getTime());

        // Only a byte of exactly 1 counts as valid, and any other value leaves isValid false.
        isValid = byteBuf.readUnsignedByte() == 1;

        tmpByte = new byte[2];
        byteBuf.readBytes(tmpByte);
        String hexTerminalKeepInfo = ByteUtil.bytesToHexString(tmpByte);
        super.put("terminalKeepInfo", hexTerminalKeepInfo);

        //GPS 卫星长度
        int gpsMsg = byteBuf.readUnsignedByte();
        int gpsLength = gpsMsg&0x0F;
        // The high nibble is the satellite count, so byte 0xC5 gives 12.
        int gpsNum = (gpsMsg&0xF0)>>4;
        super.put("gpsNum", gpsNum);

        //纬度
        long gpsLat = byteBuf.readUnsignedInt();
        // The raw value is divided by 30000 and then by 60, so 1800000 becomes 1.0. The hemisphere
        // does not change the sign and is stored on its own as latCode.
        super.put("lat", gpsLat/30000.0/60);

        //经度
        long gpsLng = byteBuf.readUnsignedInt();
        super.put("lng", gpsLng/30000.0/60);

        //速度
        super.put("gpsSpeed", byteBuf.readUnsignedByte());

        //t0 - t9代表GPS的移动角度; T10位为南纬/北纬标识，0——南纬，1——北纬; T11位东经/西经标识，0——东经，1——西经
        int stateDirection = byteBuf.readUnsignedShort();
        //方向
        int direction = stateDirection&0x03FF;

        // Word 0x0D2C gives direction 300 from its low ten bits; bit 10 is set, so N, and bit 11
        // is set, so W.
        super.put("gpsDirection", direction);

        String nOrS = (((stateDirection>>10)&1)==0)?"S":"N";
        super.put("latCode",nOrS);

        String eOrW = (((stateDirection>>11)&1)==0)?"E":"W";
        super.put("lonCode",eOrW);

        //终端信息
        int terminalInfo = (byteBuf.readUnsignedByte()>>2)&0x0F;

        if(terminalInfo == 1) {
            stateClockIn = true;
            super.put("clockType", "1");
            // Clock and SOS times are the host's current time at decoding, not the packet's GPS
            // time.
            super.put("clockTime", System.currentTimeMillis());
        }

        if(terminalInfo == 2) {
            stateClockOut = true;
            super.put("clockType", "2");
            super.put("clockTime", System.currentTimeMillis());
        }

        // Stored for every code, including codes that match no branch, so pack can send it back.
        super.put("clock", terminalInfo);

        if(terminalInfo == 8) {
            stateSos = true;
            super.put("sosType", "1");
            super.put("sosTime", System.currentTimeMillis());
        }

        if(terminalInfo == 10) {
            super.put("inFence", true);
        }

        if(terminalInfo == 12) {
            super.put("outFence", true);
        }

        //电池电量
        int energyLevel = byteBuf.readUnsignedByte();
        super.put("battery", String.valueOf(BatteryUtil.changeBattery(energyLevel)));

        tmpByte = new byte[1];
        byteBuf.readBytes(tmpByte);
        String signalLevel = ByteUtil.bytesToHexString(tmpByte);
        super.put("signalLevel", signalLevel);

        byteBuf.skipBytes(2);

        String mcc = String.valueOf(byteBuf.readUnsignedShort());
        super.put("mcc", mcc);
        String mnc = String.valueOf(byteBuf.readUnsignedByte());
        super.put("mnc", mnc);
        List<StationParam> stationParams = Lists.newArrayList();
        // Seven fixed towers, then one discarded byte and a Wi-Fi list of 0 to 255 entries, the
        // same as Packet0x2C.
        int stationNumber = 7;
        for (int i=0; i<stationNumber; i++) {

            StationParam stationParam = new StationParam();

            stationParam.setLac(String.valueOf(byteBuf.readUnsignedShort()));

            tmpByte = new byte[3];
            byteBuf.readBytes(tmpByte);
            // Masking the shifted bytes keeps signed bytes from filling the higher bits with ones,
            // so 01 FF 80 gives 130944.
            int cid = ((0xFF & (tmpByte[2])) | (0xFF00 & (tmpByte[1] << 8)) | (0xFF0000 & (tmpByte[0] << 16)));
            stationParam.setCid(String.valueOf(cid));

            stationParam.setRx(String.valueOf(byteBuf.readUnsignedByte()));

            stationParams.add(stationParam);
        }

        byteBuf.readUnsignedByte(); //麦头

        List<WifiParam> wifiParams = Lists.newArrayList();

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

        //业务数据类型
        setBusinessDataType();

    }

    private void setBusinessDataType() {

        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();

        // A valid fix tags the data as GPS and any other fix as cell and Wi-Fi location. Signal
        // and battery are always added.
        if (isValid) {
            businessDataSet.add(BusinessDataEnum.STAFF_GPS);
        } else {
            businessDataSet.add(BusinessDataEnum.STAFF_LBS_WIFI);
        }

        businessDataSet.add(BusinessDataEnum.STAFF_SIGNAL);
        businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);

        // Clock and SOS are added only when unpack matched their codes.
        if (stateClockIn || stateClockOut) {
            businessDataSet.add(BusinessDataEnum.STAFF_CLOCK);
        }

        if (stateSos) {
            businessDataSet.add(BusinessDataEnum.STAFF_SOS);
        }

        super.put("businessDataType", getBusinessDataType(businessDataSet));
    }
}
