// Stand-in for the maker's library class com.valdanix.das.DasConfig.
package com.valdanix.das;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 接入服务配置，取自 application.properties
 */
@Component
public class DasConfig {

    @Value("${das.node-id}")
    private String dasNodeId;

    @Value("${das.port}")
    private int port;

    public String getDasNodeId() {
        return dasNodeId;
    }

    public int getPort() {
        return port;
    }
}
