// Stand-in for the maker's library class com.valdanix.das.msg.DeviceConnectionMsg.
package com.valdanix.das.msg;

/**
 * 终端连接消息：连接状态、接入节点与终端 IP 放在参数里
 */
public class DeviceConnectionMsg extends DeviceMsg {

    public void setConnected(boolean connected) {
        put("connected", connected);
    }

    public void setDasNodeId(String dasNodeId) {
        put("dasNodeId", dasNodeId);
    }

    public void setTerminalIp(String terminalIp) {
        put("terminalIp", terminalIp);
    }
}
