// Stand-in for the maker's library class com.valdanix.das.msg.IMsg.
package com.valdanix.das.msg;

import java.util.Map;

public interface IMsg {

    String getMsgCode();

    String getSourceDeviceType();

    String getSourceDeviceId();

    String getTargetDeviceType();

    String getTargetDeviceId();

    Object get(String key);

    Map<String, Object> getParams();
}
