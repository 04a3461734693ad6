/*
 * Maps two-byte terminal type codes to type strings; only code 0001, giving KKS, is defined.
 */
package com.valdanix.kks.common;

/**
 * 登录包中的终端类型码(2byte)，常量名为 hex + 4 位大写十六进制
 */
public enum DeviceType {

    hex0001("KKS");

    private final String deviceType;

    DeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
