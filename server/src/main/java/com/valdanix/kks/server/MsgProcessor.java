/*
 * Answers each inbound device message by building a reply from the cloud back to the sending
 * device. The reply copies the request's "runNo" and "head" parameters, which FrameCodec.encode
 * later reads to write the run number and header. Its code and extra fields come from a switch on
 * the request code. For several codes, a languageSelection of 1 swaps in a different reply code
 * and the double-length header. A reply is sent only when some branch has set its code.
 */
package com.valdanix.kks.server;

import com.google.common.base.Strings;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.kks.common.MsgParams;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 消息处理类
 *
 */
@Component
public class MsgProcessor implements InboundMsgProcessor {
    @Autowired
    private MsgSender msgSender;

    /**
     * Returns true for every message, since needThrowUp is never reassigned.
     */
    @Override
    public boolean processInboundMsg(IMsg msg, boolean hasThrow) {
        DeviceMsg res = DeviceMsg.newMsgFromCloud();
        res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
        // 默认需要转发
        boolean needThrowUp = true;
        String msgCode = msg.getMsgCode();
        // 统一一下数据
        res.put("runNo", msg.get("runNo"));
        res.put("head",msg.get("head"));
        switch (msgCode) {
            // 中心查询回应
            case "01":
                // 中心校时
            case "13":
                // 中心设置命令 终端应答
            case "1F":
                // 中心设置命令 用户应答
                res.setMsgCode(msgCode);
                break;
            // 中心报文应答 终端
            case "16":
                // 中心报文应答 用户应答
                String sosType = (String) msg.get("sosType");
                // With a blank sosType no code is set, so nothing is sent for this message.
                if (StringUtils.isNotBlank(sosType)) {
                    // 语言选择(0：标准语言，1：语言)
                    if ((int) msg.get("languageSelection") == 0) {
                       res.setMsgCode(msgCode);
                    } else if((int) msg.get("languageSelection") == 1){
                        res.setMsgCode("96");
                        // FrameCodec.encode turns this hex form back into bytes and then writes a
                        // two-byte length field.
                        res.put("head", ByteUtil.bytesToHexString(MsgParams.START_DOUBLE));
                    }
                    res.put("lng", msg.get("lng"));
                    res.put("lat", msg.get("lat"));
                }
                break;
            // 中心下发站区参数设置命令
            case "17":
                // 语言选择(0：标准语言，1：语言)
                if ((int) msg.get("languageSelection") == 0) {
                   res.setMsgCode(msgCode);
                } else if((int) msg.get("languageSelection") == 1){
                    res.setMsgCode("97");
                    res.put("head", ByteUtil.bytesToHexString(MsgParams.START_DOUBLE));
                }
                res.put("stationParams", msg.get("stationParams"));
                break;
            // 中心下发标准语言的中心SOS号码信息
            case "19":
                // 语言选择(0：标准语言，1：语言)
                if ((int) msg.get("languageSelection") == 0) {
                   res.setMsgCode(msgCode);
                } else if((int) msg.get("languageSelection") == 1){
                    res.setMsgCode("99");
                    res.put("head", ByteUtil.bytesToHexString(MsgParams.START_DOUBLE));
                }
                res.put("stationParams", msg.get("stationParams"));
                break;
            // 显示终端 --  短信通信流量
            case "1A":
                // 语言选择(0：标准语言，1：语言)
                if ((int) msg.get("languageSelection") == 0) {
                   res.setMsgCode(msgCode);
                } else if((int) msg.get("languageSelection") == 1){
                    res.setMsgCode("9A");
                    res.put("head", ByteUtil.bytesToHexString(MsgParams.START_DOUBLE));
                }
                res.put("lng", msg.get("lng"));
                res.put("lat", msg.get("lat"));
                break;
            case "B0":
                res.setMsgCode(msgCode);
                res.put("clock", msg.get("clock"));
                res.put("worldSeconds", msg.get("worldSeconds"));
                res.put("terminalKeepInfo", msg.get("terminalKeepInfo"));
                break;
            // Unlisted codes leave the reply code unset, so no reply goes out.
            default:
                break;
        }

        // Only replies whose code a branch set are sent; otherwise the message is still reported
        // as handled through the return value.
        if (!Strings.isNullOrEmpty(res.getMsgCode())) {
            msgSender.sendMsg(res);
        }

        return needThrowUp;
    }
}
