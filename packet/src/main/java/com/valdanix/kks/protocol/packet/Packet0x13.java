/*
 * Decodes a three-byte status report: a terminal-info byte fed to TerminalState, a battery byte
 * converted by BatteryUtil, and a raw signal byte. The decoded state is kept in a field so that
 * setBusinessDataType, called last in unpack, can add clock and SOS types next to the signal and
 * battery types that are always present.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.kks.common.utils.BatteryUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Set;

/**
 * 终端状态上报处理类
 * 终端信息(1byte) + 电池电量(1byte) + 信号强度(1byte)
 */
public class Packet0x13 extends AbstractPacket {

    private TerminalState terminalState;

    public Packet0x13() {
        super("13");
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    public void unpack(byte[] bytes) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        // 终端信息内容(1byte)，取 Bit2~Bit5 作为终端状态
        int terminalInfo = (byteBuf.readUnsignedByte() >> 2) & 0x0F;
        terminalState = new TerminalState();
        terminalState.decodeTerminalState(terminalInfo);
        super.getParamMap().putAll(terminalState.getParamMap());

        // 电池电量
        int energyLevel = byteBuf.readUnsignedByte();
        super.put("battery", String.valueOf(BatteryUtil.changeBattery(energyLevel)));

        // 信号强度 1byte
        super.put("signalLevel", byteBuf.readUnsignedByte());

        setBusinessDataType();
    }

    /**
     * Reads terminalState, so it has to follow decodeTerminalState.
     */
    private void setBusinessDataType() {
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();

        if (terminalState.isStateClockIn() || terminalState.isStateClockOut()){
            businessDataSet.add(BusinessDataEnum.STAFF_CLOCK);
        }
        if (terminalState.isStateSos()){
            businessDataSet.add(BusinessDataEnum.STAFF_SOS);
        }
        businessDataSet.add(BusinessDataEnum.STAFF_SIGNAL);
        businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);

        super.put("businessDataType", super.getBusinessDataType(businessDataSet));
    }
}
