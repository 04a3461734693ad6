// Stand-in for the maker's library class com.valdanix.common.protocol.BusinessDataEnum.
package com.valdanix.common.protocol;

/**
 * 业务数据类型
 */
public enum BusinessDataEnum {
    STAFF_GPS,
    STAFF_LBS_WIFI,
    STAFF_SIGNAL,
    STAFF_BATTERY,
    STAFF_CLOCK,
    STAFF_SOS
}
