/*
 * Decodes a combined report and builds its address reply. unpack reads a fixed 31-byte layout in
 * order: an 18-byte GPS block via GpsPosition, one skipped byte, mcc, mnc, a single LAC/CID
 * station, terminal state, battery, signal and language. The GPS validity flag and decoded state
 * are kept in fields so setBusinessDataType can pick GPS or LBS/WIFI and add clock and SOS types.
 * pack wraps the lng and lat parameters in a text reply prefixed by a length byte and four zero
 * bytes.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.kks.common.GpsPosition;
import com.valdanix.kks.common.StationParam;
import com.valdanix.kks.common.utils.BatteryUtil;
import com.valdanix.kks.common.utils.UnicodeUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;

/**
 * 联网请求 0x16：GPS 信息、基站信息、终端状态、电池电量、信号强度及语言一起上报
 * 平台应答内容为经纬度地址信息
 */
public class Packet0x16 extends AbstractPacket {

    /**
     * Copied from the isValid parameter after GPS parsing; chooses STAFF_GPS over STAFF_LBS_WIFI.
     */
    private boolean isValid = false;// 数据合法性标志

    private TerminalState terminalState;

    public Packet0x16() {
        super("16");
    }

    /**
     * 组装回复终端联网请求的地址信息
     */
    @Override
    public byte[] pack() {

        byte[] content = packContent();

        ByteBuf byteBuf = Unpooled.buffer();
        // The length counts everything after this byte: four zero bytes plus the content.
        // writeByte keeps only the low eight bits, so this sum has to stay below 256.
        byteBuf.writeByte(4 + content.length);
        byteBuf.writeInt(0);
        byteBuf.writeBytes(content);

        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);
        return bytes;
    }

    private byte[] packContent() {
        ByteBuf byteBuf = Unpooled.buffer();
        byteBuf.writeBytes("ADDRESS".getBytes());
        byteBuf.writeBytes("&&".getBytes());
        // If lng is absent, String.valueOf yields the text "null", which is then converted like
        // any value; the same holds for lat.
        String lng = String.valueOf(super.get("lng"));
        String lngUnicode = UnicodeUtil.convert(lng);
        // UnicodeUtil.convert yields hex text, which hexStringToBytes turns into the raw bytes
        // written here.
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(lngUnicode));
        byteBuf.writeBytes(",".getBytes());
        String lat = String.valueOf(super.get("lat"));
        String latUnicode = UnicodeUtil.convert(lat);
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(latUnicode));
        byteBuf.writeBytes("&&".getBytes());
        // Twenty-one zero bytes fill the slot between the second "&&" and the closing "##".
        byteBuf.writeBytes(new byte[21]);
        byteBuf.writeBytes("##".getBytes());

        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);
        return bytes;
    }

    /**
     * 分析数据 gps或者lbs（基站、wifi）都是放在一起传输的,先去解析gps，如果无效再去解析基站、wifi
     * @param bytes
     */
    public void unpack(byte[] bytes) {
        int gpsMsgLength = 18;
        byte[] gpsMsgBytes = new byte[gpsMsgLength];
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        // 解析GPS信息
        byteBuf.readBytes(gpsMsgBytes);
        GpsPosition gpsPosition = new GpsPosition();
        gpsPosition.unpack(gpsMsgBytes);
        super.getParamMap().putAll(gpsPosition.getParamMap());
        isValid = (boolean) super.get("isValid");

        // 解析基站信息
        byteBuf.readUnsignedByte();// 遗弃1个字节

        String mcc = String.valueOf(byteBuf.readUnsignedShort());
        super.put("mcc", mcc);

        String mnc = String.valueOf(byteBuf.readUnsignedByte());
        super.put("mnc", mnc);

        List<StationParam> stationParams = Lists.newArrayList();
        StationParam stationParam = new StationParam();
        stationParam.setLac(String.valueOf(byteBuf.readUnsignedShort()));
        // Three-byte big-endian CID: bytes 01 02 03 give 66051.
        String cid = String.valueOf(byteBuf.readUnsignedMedium());
        stationParam.setCid(cid);
        stationParams.add(stationParam);
        super.put("stationParams",stationParams);

        // 终端状态 1byte
        int terminalInfo = (byteBuf.readUnsignedByte() >> 2) & 0x0F;
        terminalState = new TerminalState();
        terminalState.decodeTerminalState(terminalInfo);
        super.getParamMap().putAll(terminalState.getParamMap());

        // 电池电量
        int energyLevel = byteBuf.readUnsignedByte();
        super.put("battery", String.valueOf(BatteryUtil.changeBattery(energyLevel)));


        byte[] tmpByte = new byte[1];
        byteBuf.readBytes(tmpByte);
        // Signal is stored as the hex text of its byte, not as a number as in 0x13.
        String signalLevel = ByteUtil.bytesToHexString(tmpByte);
        super.put("signalLevel", signalLevel);

        // 语言选择
        int language = byteBuf.readUnsignedByte() & 0x03;
        if (language == 0x02) {
            super.put("languageSelection", 1);// 非中文
        } else if (language == 0x00 || language == 0x01) {
            super.put("languageSelection", 0);// 中文
        }

        // Runs last, after isValid and terminalState are set, since it reads both.
        setBusinessDataType();
    }

    private void setBusinessDataType() {
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        if (isValid){
            businessDataSet.add(BusinessDataEnum.STAFF_GPS);
        } else {
            businessDataSet.add(BusinessDataEnum.STAFF_LBS_WIFI);
        }
        businessDataSet.add(BusinessDataEnum.STAFF_SIGNAL);
        businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);
        if (terminalState.isStateClockIn() || terminalState.isStateClockOut()){
            businessDataSet.add(BusinessDataEnum.STAFF_CLOCK);
        }
        if (terminalState.isStateSos()){
            businessDataSet.add(BusinessDataEnum.STAFF_SOS);
        }
        super.put("businessDataType", super.getBusinessDataType(businessDataSet));
    }

}
