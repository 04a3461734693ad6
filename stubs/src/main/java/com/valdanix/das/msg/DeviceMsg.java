// Stand-in for the maker's library class com.valdanix.das.msg.DeviceMsg.
package com.valdanix.das.msg;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备消息：终端上行给业务平台，或业务平台下行给终端
 */
public class DeviceMsg implements IMsg {

    private String sourceDeviceType;
    private String sourceDeviceId;
    private String targetDeviceType;
    private String targetDeviceId;
    private String msgCode;
    private Object tag;
    private final Map<String, Object> params = new HashMap<>();

    public static DeviceMsg newMsgToCloud() {
        return new DeviceMsg();
    }

    public static DeviceMsg newMsgFromCloud() {
        return new DeviceMsg();
    }

    public void setSourceDevice(String deviceType, String deviceId) {
        this.sourceDeviceType = deviceType;
        this.sourceDeviceId = deviceId;
    }

    public void setTargetDevice(String deviceType, String deviceId) {
        this.targetDeviceType = deviceType;
        this.targetDeviceId = deviceId;
    }

    @Override
    public String getSourceDeviceType() {
        return sourceDeviceType;
    }

    @Override
    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    @Override
    public String getTargetDeviceType() {
        return targetDeviceType;
    }

    @Override
    public String getTargetDeviceId() {
        return targetDeviceId;
    }

    @Override
    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public Object get(String key) {
        return params.get(key);
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + msgCode + ", source=" + sourceDeviceType + ":" + sourceDeviceId
                + ", target=" + targetDeviceType + ":" + targetDeviceId + ", tag=" + tag + ", params=" + params + "}";
    }
}
