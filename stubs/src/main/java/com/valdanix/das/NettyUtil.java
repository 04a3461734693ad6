// Stand-in for the maker's library class com.valdanix.das.NettyUtil.
package com.valdanix.das;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;

/**
 * 通道属性：终端编号与设备类型，在处理连接消息时绑定
 */
public final class NettyUtil {

    private static final AttributeKey<String> CLIENT_ID = AttributeKey.valueOf("clientId");
    private static final AttributeKey<String> DEVICE_TYPE = AttributeKey.valueOf("deviceType");

    private NettyUtil() {
    }

    public static void bind(Channel channel, String clientId, String deviceType) {
        channel.attr(CLIENT_ID).set(clientId);
        channel.attr(DEVICE_TYPE).set(deviceType);
    }

    public static String getClientId(Channel channel) {
        return channel.attr(CLIENT_ID).get();
    }

    public static String getDeviceType(Channel channel) {
        return channel.attr(DEVICE_TYPE).get();
    }

    public static String getChannelRemoteIP(Channel channel) {
        return ((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress();
    }
}
