/*
 * Turns one complete frame into a parsed MsgWrap and back again, leaving payload handling to
 * subclasses. decode parses a fixed layout: two-byte header, a one- or two-byte length chosen by
 * the header, one-byte code, body, two-byte run number, two-byte check code and two-byte tail. It
 * hands the result to onDecodeMsg. encode asks onEncodeMsg for the body, then writes the same
 * layout around it. It takes the header and run number from the message's "head" and "runNo"
 * parameters and computes the CRC over everything after the header.
 */
package com.valdanix.kks.server;

import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.IMsg;
import com.valdanix.kks.common.MsgParams;
import com.valdanix.kks.common.utils.CrcItuUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FrameCodec {

    private static final Logger LOGGER = LoggerFactory.getLogger(FrameCodec.class);

    protected List<IMsg> decode(ChannelHandlerContext ctx, ByteBuffer buf) {
        MsgWrap wrap = matchedFrame(buf);
        if (wrap == null) {
            return null;
        }
        return onDecodeMsg(ctx, wrap);
    }

    /**
     * Expects buf to hold exactly one whole frame, because the body length is taken from whatever
     * remains; any extra bytes would end up in the body.
     */
    private MsgWrap matchedFrame(ByteBuffer buf) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(buf);

        //1.获取帧头(头字段),两个字节
        //帧头、帧尾、校验码分别占2个字节
        byte[] tmpBytes = new byte[2];
        byteBuf.readBytes(tmpBytes);
        MsgWrap msgWrap = new MsgWrap();
        msgWrap.setHeader(ByteUtil.bytesToHexString(tmpBytes));

        //2.获取长度，根据帧头来判断
        if (Arrays.equals(tmpBytes, MsgParams.START_SINGLE)) {
            // The length value is only stored; it is not used to slice the body.
            msgWrap.setLength(byteBuf.readUnsignedByte());
        } else if (Arrays.equals(tmpBytes, MsgParams.START_DOUBLE)) {
            msgWrap.setLength(byteBuf.readUnsignedShort());
        }
        //3.获取消息id
        tmpBytes = new byte[1];
        byteBuf.readBytes(tmpBytes);
        msgWrap.setMsgCode(ByteUtil.bytesToHexString(tmpBytes));
        //4.获取数据体 (数据长度=剩余长度 - 流水号 - 校验码 - 帧尾)
        int dataLength = byteBuf.readableBytes() - 2 - 2 - 2;
        tmpBytes = new byte[dataLength];
        byteBuf.readBytes(tmpBytes);
        msgWrap.setData(tmpBytes);

        //5.获取流水号
        tmpBytes = new byte[2];
        byteBuf.readBytes(tmpBytes);
        msgWrap.setRunNo(ByteUtil.bytesToHexString(tmpBytes));

        //6.获取校验码，这里先跳过，不接收校验码
        byteBuf.skipBytes(2);

        //7.获取帧尾
        byteBuf.readBytes(tmpBytes);
        // The array reused from the run number is two bytes long, so exactly two tail bytes are
        // read.
        msgWrap.setTail(ByteUtil.bytesToHexString(tmpBytes));

        return msgWrap;
    }

    /**
     * Receives the parsed frame and returns the messages it yields; decode passes this list
     * straight back to its caller.
     */
    protected abstract List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap);

    /**
     * Returns only the body bytes; encode adds the header, length, code, run number, CRC and tail
     * around them.
     */
    protected abstract byte[] onEncodeMsg(IMsg msg);

    protected ByteBuffer encode(IMsg msg) {
        byte[] content = onEncodeMsg(msg);

        ByteBuf byteBuf = Unpooled.buffer();
        //1.帧头 此处从msg里面取值
        String head = (String) msg.get("head");
        byte[] headByte = ByteUtil.hexStringToBytes(head);
        byteBuf.writeBytes(headByte);

        //2.数据长度
        int msgLength = content.length + 5;
        if (Arrays.equals(headByte, MsgParams.START_SINGLE)) {
            byteBuf.writeByte(msgLength);
        } else if (Arrays.equals(headByte, MsgParams.START_DOUBLE)) {
            byteBuf.writeShort(msgLength);
        }

        //3.消息code
        String msgCode = msg.getMsgCode();
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(msgCode));

        //4.数据体
        byteBuf.writeBytes(content);

        //5.流水号
        String runNo = (String) msg.get("runNo");
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(runNo));

        //5.获取crc校验码，对帧头以后除了终止符之外的数据进行校验
        //减去帧头二位，得到需要计算的范围
        byte[] crcByte = new byte[byteBuf.readableBytes() - 2];
        //跳过头部分
        byteBuf.getBytes(headByte.length, crcByte);
        // Nothing has been read yet, so readableBytes equals all bytes written. Minus the two
        // header bytes, the range spans the length field, code, body and run number.
        int crc = CrcItuUtil.getCrc16(crcByte);
        // writeShort stores the low 16 bits of the CRC in big-endian order.
        byteBuf.writeShort(crc);

        //6.终止符
        byteBuf.writeBytes(MsgParams.END);

        byte[] frameBytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(frameBytes);
        ByteBuffer byteBuffer = ByteBuffer.allocate(frameBytes.length);
        byteBuffer.put(frameBytes);
        return byteBuffer;
    }


    /**
     * Holds one parsed frame. Header, code, run number and tail are kept as hex strings produced
     * by ByteUtil, while the body stays as raw bytes.
     */
    class MsgWrap {
        // 2byte
        private String header;
        // 1byte or 2byte
        private int length;
        // 1byte
        private String msgCode;
        // data
        private byte[] data;
        // 2
        private String runNo;
        // crc
        private boolean flag = true;
        // 原始数据
        private String hexStr;
        // 帧尾
        private String tail;

        public String getTail() {
            return tail;
        }

        public void setTail(String tail) {
            this.tail = tail;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getMsgCode() {
            return msgCode;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public String getRunNo() {
            return runNo;
        }

        public void setRunNo(String runNo) {
            this.runNo = runNo;
        }

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public String getHexStr() {
            return hexStr;
        }

        public void setHexStr(String hexStr) {
            this.hexStr = hexStr;
        }

        @Override
        public String toString() {
            return "MsgWrap{" +
                    "header='" + header + '\'' +
                    ", length=" + length +
                    ", msgCode='" + msgCode + '\'' +
                    ", data=" + Arrays.toString(data) +
                    ", runNo='" + runNo + '\'' +
                    ", flag=" + flag +
                    ", hexStr='" + hexStr + '\'' +
                    ", tail='" + tail + '\'' +
                    '}';
        }
    }

}
