/*
 * Bridges raw frames and platform messages. bufToMsg parses a frame through FrameCodec.decode, and
 * onDecodeMsg here builds a packet class named from the message code. It unpacks the body into a
 * parameter map and wraps it as a DeviceMsg bound for the cloud. When a code-01 frame arrives on a
 * channel with no known client id or device type, it also adds a DeviceConnectionMsg. msgToBuf
 * works the other way, using the same class-name lookup to pack a reply body. The channel's client
 * id and device type, read through NettyUtil, decide which device each decoded message comes from.
 */
package com.valdanix.kks.server;

import com.google.common.collect.Lists;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.kks.protocol.packet.AbstractPacket;

import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgResolver extends FrameCodec implements ISimpleMsgResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(MsgResolver.class);

    @Autowired
    private DasConfig dasConfig;

    @Override
    public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
        // Any decoding exception is logged and swallowed, and callers then get this empty list.
        List<IMsg> list = Lists.newArrayList();
        try {
            list = super.decode(ctx, buf);
        } catch (Exception e) {
            LOGGER.error(e.toString());
        }
        return list;
    }

    @Override
    public ByteBuffer msgToBuf(IMsg msg) {
        try {
            return super.encode(msg);
        } catch (Exception e) {
            LOGGER.error(e.toString());
            // Unlike decoding, encoding failures are rethrown after logging.
            throw e;
        }
    }

    @Override
    protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap) {
        List<IMsg> msgList = Lists.newArrayList();
        String msgCode = wrap.getMsgCode();
        byte[] data = wrap.getData();
        AbstractPacket packet = unPackByMsgCode(msgCode,data);
        // An unknown code or a failed unpack yields an empty list, so the frame produces no
        // message.
        if (packet == null) {
            // todo 此处异常处理待完善，已经解析的消息
            return msgList;
        }
        Map<String, Object> paramMap = packet.getParamMap();
        // Carrying runNo and head into the parameters lets MsgProcessor echo them into its reply.
        paramMap.put("runNo", wrap.getRunNo());
        paramMap.put("head",wrap.getHeader());
        String clientId = NettyUtil.getClientId(ctx.channel());
        String deviceType = NettyUtil.getDeviceType(ctx.channel());
        switch (msgCode) {
            case "01":
                String deviceCode = (String) paramMap.get("deviceId");
                // 终端设备类型
                deviceType = (String) paramMap.get("deviceType");
                if (StringUtils.isBlank(clientId) || StringUtils.isBlank(deviceType)) {
                    // The connection message is added before the device message, so it comes first
                    // in the returned list.
                    addDeviceConnectionMsg(ctx, msgList, deviceCode, deviceType);
                }

                // 下发上线数据给业务部门
                addDeviceMsg(msgList, deviceCode, msgCode, paramMap, deviceType);
                break;
            case "10":
            case "13":
            case "16":
            case "17":
            case "18":
            case "19":
            case "1F":
                // 短信通信流量
            case "1A":
            case "2C":
                //数据透传
            case "B0":
                // The frame is skipped only when both values are blank; if one is present, the
                // message goes out under the channel's client id.
                if (StringUtils.isBlank(clientId) && StringUtils.isBlank(deviceType)) {
                    LOGGER.error("device not login message [{}]",wrap.toString());
                    break;
                }
                // 终端设备唯一编号
                addDeviceMsg(msgList, clientId, msgCode, paramMap, deviceType);

                break;
            // Codes that have a packet class but no case here are unpacked yet produce no message.
            default:
                break;
        }
        return msgList;
    }

    private void addDeviceConnectionMsg(ChannelHandlerContext ctx, List<IMsg> msgList, final String deviceId, String deviceType) {
        DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
        dcMsg.setSourceDevice(deviceType, deviceId);
        dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        dcMsg.setConnected(true);
        dcMsg.setDasNodeId(dasConfig.getDasNodeId());
        dcMsg.setTerminalIp(NettyUtil.getChannelRemoteIP(ctx.channel()));

        msgList.add(dcMsg);
    }

    /**
     * 将解析好的数据给业务部门
     *
     * @param msgList
     * @param deviceId
     * @param msgCode
     * @param paramMap
     * @param deviceType
     */
    private void addDeviceMsg(List<IMsg> msgList, final String deviceId, final String msgCode, Map<String, Object> paramMap,String deviceType) {
        DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud();
        deviceMsg.setSourceDevice(deviceType, deviceId);
        deviceMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        deviceMsg.setMsgCode(msgCode);
        deviceMsg.getParams().putAll(paramMap);
        // The tag comes from the packet's businessDataType parameter.
        deviceMsg.setTag(paramMap.get("businessDataType"));
        msgList.add(deviceMsg);
    }

    /**
     * The class name is built from the hex code, so code "1A" resolves to Packet0x1A in
     * AbstractPacket's package. Returns null when the class is missing, cannot be instantiated, or
     * unpack throws.
     */
    private AbstractPacket unPackByMsgCode(String msgCode,byte[] bytes) {
        AbstractPacket packet = null;
        String packageName = AbstractPacket.class.getPackage().getName();
        String className = packageName+".Packet0x"+msgCode;
        try {
            packet = (AbstractPacket) Class.forName(className).newInstance();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(),e);
        }

        if (packet == null) {
            LOGGER.error("packet instance is null");
            return null;
        }

        try {
            packet.unpack(bytes);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(),e);
            return null;
        }
        return packet;
    }

    /**
     * Uses the same lookup as decoding. With no matching class the body is empty, so encode frames
     * only the code, run number and CRC.
     */
    @Override
    protected byte[] onEncodeMsg(IMsg msg) {
        AbstractPacket packet = null;
        String packageName = AbstractPacket.class.getPackage().getName();
        String className = packageName+".Packet0x"+msg.getMsgCode();
        try {
            packet = (AbstractPacket) Class.forName(className).newInstance();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(),e);
        }

        if (packet == null) {
            return ByteUtil.EMPTY_BYTE;
        }

        packet.setParamMap(msg.getParams());
        return packet.pack();
    }
}
