/*
 * Decodes a terminal status code into clock, SOS and fence parameters and flags, with the same
 * code mapping that Packet0xB0 applies inline. It builds on the packet type from the common
 * protocol package.
 */
package com.valdanix.kks.protocol.packet;

/**
 * TerminalState --- 终端信息.
 */
public class TerminalState extends com.valdanix.common.protocol.packet.AbstractPacket {

    private boolean stateClockIn = false;
    private boolean stateClockOut = false;
    private boolean stateSos = false;

    public TerminalState() {
        super("TerminalState");
    }

    public void decodeTerminalState(int terminalInfo) {

        // The codes are distinct, so at most one branch runs per call, and codes other than 1, 2,
        // 8, 10 and 12 change nothing. Flags are only raised here, so a flag set by an earlier
        // call stays true.
        if(terminalInfo == 1) {
            stateClockIn = true;
            super.put("clockType", "1");
            super.put("clockTime", System.currentTimeMillis());
        } else if(terminalInfo == 2) {
            stateClockOut = true;
            super.put("clockType", "2");
            super.put("clockTime", System.currentTimeMillis());
        } else if(terminalInfo == 8) {
            stateSos = true;
            super.put("sosType", "1");
            super.put("sosTime", System.currentTimeMillis());
        } else if(terminalInfo == 10) {
            super.put("inFence", true);
        } else if(terminalInfo == 12) {
            super.put("outFence", true);
        }
    }

    public boolean isStateClockIn() {
        return stateClockIn;
    }

    public void setStateClockIn(boolean stateClockIn) {
        this.stateClockIn = stateClockIn;
    }

    public boolean isStateClockOut() {
        return stateClockOut;
    }

    public void setStateClockOut(boolean stateClockOut) {
        this.stateClockOut = stateClockOut;
    }

    public boolean isStateSos() {
        return stateSos;
    }

    public void setStateSos(boolean stateSos) {
        this.stateSos = stateSos;
    }
}
