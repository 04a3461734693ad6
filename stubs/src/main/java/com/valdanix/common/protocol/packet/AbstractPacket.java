// Stand-in for the maker's library class com.valdanix.common.protocol.packet.AbstractPacket.
package com.valdanix.common.protocol.packet;

import com.valdanix.common.protocol.BusinessDataEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 报文参数的容器
 */
public abstract class AbstractPacket {

    private final String name;

    private Map<String, Object> paramMap = new HashMap<>();

    public AbstractPacket(String name) {
        this.name = name;
    }

    public void put(String key, Object value) {
        paramMap.put(key, value);
    }

    public Object get(String key) {
        return paramMap.get(key);
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * 业务数据类型标签：按枚举顺序列出集合中的每个类型，逗号分隔
     */
    public String getBusinessDataType(Set<BusinessDataEnum> businessDataSet) {
        return businessDataSet.stream().sorted().map(Enum::name).collect(Collectors.joining(","));
    }
}
