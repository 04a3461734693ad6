// Stand-in for the maker's library class com.valdanix.das.pojo.DeviceGuid.
package com.valdanix.das.pojo;

/**
 * 业务平台的地址：上行消息的目标设备
 */
public final class DeviceGuid {

    private static final String CLOUD_TYPE = "CLOUD";
    private static final String CLOUD_NUM = "0";

    private DeviceGuid() {
    }

    public static String getCloudType() {
        return CLOUD_TYPE;
    }

    public static String getCloudNum() {
        return CLOUD_NUM;
    }
}
