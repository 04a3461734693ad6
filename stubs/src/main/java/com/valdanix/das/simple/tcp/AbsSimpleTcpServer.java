// Stand-in for the maker's library class com.valdanix.das.simple.tcp.AbsSimpleTcpServer.
package com.valdanix.das.simple.tcp;

import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * TCP 接入服务：每个通道先分帧，再把每帧解析成消息，交给处理类；
 * 上行给业务平台的消息在这里只记一行日志（业务平台不在本项目内）
 */
public abstract class AbsSimpleTcpServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbsSimpleTcpServer.class);

    @Autowired
    private DasConfig dasConfig;

    @Autowired
    private ISimpleMsgResolver msgResolver;

    @Autowired
    private InboundMsgProcessor msgProcessor;

    @Autowired
    private MsgSender msgSender;

    protected abstract ByteToMessageDecoder getFrameDecoder();

    public void start() {
        new ServerBootstrap()
                .group(new NioEventLoopGroup(1), new NioEventLoopGroup())
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(getFrameDecoder(), new FrameHandler());
                    }
                })
                .bind(dasConfig.getPort()).syncUninterruptibly();
        LOGGER.info("tcp server listening on port {}", dasConfig.getPort());
    }

    private void sendToCloud(IMsg msg) {
        LOGGER.info("to cloud: {}", msg);
    }

    private class FrameHandler extends SimpleChannelInboundHandler<ByteBuf> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            List<IMsg> msgList = msgResolver.bufToMsg(ctx, frame.nioBuffer());
            if (msgList == null) {
                return;
            }
            for (IMsg msg : msgList) {
                if (msg instanceof DeviceConnectionMsg) {
                    NettyUtil.bind(ctx.channel(), msg.getSourceDeviceId(), msg.getSourceDeviceType());
                    msgSender.register(msg.getSourceDeviceType(), msg.getSourceDeviceId(), ctx.channel());
                    sendToCloud(msg);
                } else if (msgProcessor.processInboundMsg(msg, false)) {
                    sendToCloud(msg);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            msgSender.unregister(ctx.channel());
        }
    }
}
