// Stand-in for the maker's library class com.valdanix.das.bean.MsgSender.
package com.valdanix.das.bean;

import com.valdanix.das.msg.IMsg;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按目标设备找到通道，编码后下发
 */
@Component
public class MsgSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(MsgSender.class);

    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    @Autowired
    private ISimpleMsgResolver msgResolver;

    public void register(String deviceType, String deviceId, Channel channel) {
        channels.put(deviceType + ":" + deviceId, channel);
    }

    public void unregister(Channel channel) {
        channels.values().remove(channel);
    }

    public void sendMsg(IMsg msg) {
        Channel channel = channels.get(msg.getTargetDeviceType() + ":" + msg.getTargetDeviceId());
        if (channel == null) {
            LOGGER.warn("no channel for device {}:{}, drop {}", msg.getTargetDeviceType(), msg.getTargetDeviceId(), msg);
            return;
        }
        ByteBuffer byteBuffer = msgResolver.msgToBuf(msg);
        byteBuffer.flip();
        channel.writeAndFlush(Unpooled.wrappedBuffer(byteBuffer));
    }
}
