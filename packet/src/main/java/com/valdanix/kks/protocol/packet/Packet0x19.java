/*
 * Decodes a 12-byte LBS request: mcc, mnc, one LAC and CID station, then terminal state, battery,
 * signal and language bytes. The decoded terminal state is kept in a field so setBusinessDataType
 * can add clock and SOS types to the LBS/WIFI, signal and battery types that are always present.
 * The reply is built by Packet0x17 from this packet's parameters, so unpack has to run before
 * pack.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.kks.common.StationParam;
import com.valdanix.kks.common.utils.BatteryUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;

/**
 * LBS 联网请求 0x19
 * 单个基站信息，终端状态、电池电量、信号强度及语言，以 0x17 格式应答
 */
public class Packet0x19 extends AbstractPacket {

    /**
     * Set by unpack and read by setBusinessDataType.
     */
    private TerminalState terminalState;

    public Packet0x19() {
        super("19");
    }

    @Override
    public byte[] pack() {
        // Packet0x17.pack reads stationParams, which unpack fills with the single station decoded
        // here.
        AbstractPacket abstractPacket = new Packet0x17();
        abstractPacket.setParamMap(getParamMap());
        return abstractPacket.pack();
    }

    public void unpack(byte[] bytes) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        String mcc = String.valueOf(byteBuf.readUnsignedShort());
        super.put("mcc", mcc);

        String mnc = String.valueOf(byteBuf.readUnsignedByte());
        super.put("mnc", mnc);

        List<StationParam> stationParams = Lists.newArrayList();
        StationParam stationParam = new StationParam();

        stationParam.setLac(String.valueOf(byteBuf.readUnsignedShort()));

        byte[] tmpByte = new byte[3];
        byteBuf.readBytes(tmpByte);
        // CID bytes 01 02 03 rebuild 66051; masking keeps bytes above 0x7F positive.
        int cid = (0x000000FF & tmpByte[2]) | ((0x000000FF & tmpByte[1]) << 8)
                | ((0x000000FF & tmpByte[0]) << 16);

        stationParam.setCid(String.valueOf(cid));

        stationParams.add(stationParam);

        super.put("stationParams", stationParams);

        // 终端状态 1byte
        int terminalInfo = (byteBuf.readUnsignedByte() >> 2) & 0x0F;
        terminalState = new TerminalState();
        terminalState.decodeTerminalState(terminalInfo);
        super.getParamMap().putAll(terminalState.getParamMap());
        // 电池电量
        int energyLevel = byteBuf.readUnsignedByte();
        super.put("battery", String.valueOf(BatteryUtil.changeBattery(energyLevel)));

        tmpByte = new byte[1];
        byteBuf.readBytes(tmpByte);
        // As in 0x16, signal is kept as the hex text of its byte.
        String signalLevel = ByteUtil.bytesToHexString(tmpByte);
        super.put("signalLevel", signalLevel);

        // 语言选择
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
        businessDataSet.add(BusinessDataEnum.STAFF_LBS_WIFI);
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
