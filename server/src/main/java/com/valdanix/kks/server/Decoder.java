/*
 * Splits the TCP byte stream into whole frames for the message layer. Each call copies the
 * readable bytes and waits while fewer than MIN_FRAME_LENGTH are buffered. Once more than
 * MAX_FRAME_LENGTH pile up, it drops everything. Otherwise it scans for one of the two start
 * markers. startIndex records the marker it finds in the header field, and decode then reads that
 * field to pick a one- or two-byte length field, so startIndex must run first. A complete frame is
 * copied into its own buffer and emitted.
 */
package com.valdanix.kks.server;

import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.kks.common.MsgParams;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 解决TCP组包问题
 *
 */
public class Decoder extends ByteToMessageDecoder {
    private static final Logger LOGGER = LoggerFactory.getLogger(Decoder.class);
    private static final int MIN_FRAME_LENGTH = 10;
    private static final int MAX_FRAME_LENGTH = 1024;
    /**
     * Set by startIndex as a side effect; holds the two marker bytes of the most recent match.
     */
    private byte[] header=null;
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // The copy starts at readerIndex, so index 0 of tmpBytes maps to buffer position
        // readerIndex; startIndex adds that offset back.
        byte[] tmpBytes = new byte[in.readableBytes()];
        in.getBytes(in.readerIndex(), tmpBytes);
        String hexString = ByteUtil.bytesToHexString(tmpBytes);
        if (in.readableBytes() < MIN_FRAME_LENGTH) {
            LOGGER.error("data[{}] less than min length[{}], wait", hexString,MIN_FRAME_LENGTH);
            return;
        }
        if (in.readableBytes() > MAX_FRAME_LENGTH) {
            LOGGER.error("data[{}] more than max length[{}], drop", hexString,MAX_FRAME_LENGTH);
            // Skipping to writerIndex discards the whole backlog, not only the part beyond the
            // limit.
            in.readerIndex(in.writerIndex());
            return;
        }
        int startIndex = startIndex(tmpBytes,in.readerIndex());
        // 找不到帧头
        if(startIndex<0){
            LOGGER.error("header is not found,data[{}], drop", hexString);
            in.readerIndex(in.writerIndex());
            return;
        }
        // Moving the reader index to the marker discards any bytes in front of it.
        in.readerIndex(startIndex);
        int frameLen = header.length;
        int packetLength = 0;
        if(Arrays.equals(MsgParams.START_SINGLE,header)){
            // 单字节长度字段
            packetLength = in.getUnsignedByte(startIndex + header.length);
            frameLen += 1;
        }else if(Arrays.equals(MsgParams.START_DOUBLE,header)){
            // 双字节长度字段
            packetLength = in.getUnsignedShort(startIndex + header.length);
            frameLen += 2;
        }else {
            return;
        }
        // 长度字段所计数据 + 帧尾
        frameLen += packetLength + 2;
        // The needed length is the header, plus the length field, plus the counted bytes, plus a
        // two-byte tail. For example, a single header with length byte 10 gives 2 + 1 + 10 + 2 =
        // 15. Returning without reading keeps the bytes buffered so a later call can retry once
        // more arrive.
        if (in.readableBytes() < frameLen) {
            tmpBytes = new byte[in.readableBytes()];
            in.getBytes(in.readerIndex(), tmpBytes);
            LOGGER.warn("frame bytes is not enough.{}",ByteUtil.bytesToHexString(tmpBytes));
            return;
        }
        tmpBytes = new byte[frameLen];
        in.readBytes(tmpBytes);
        ByteBuf frame = Unpooled.wrappedBuffer(tmpBytes);
        out.add(frame);
    }

    private int startIndex(byte[] bytes,int readerIndex) {
        int length = bytes.length;
        for (int i = 0; i < length - 1; i++) {
            byte[] subBytes = Arrays.copyOfRange(bytes, i, i + 2);
            if (Arrays.equals(MsgParams.START_SINGLE, subBytes)
                    ||Arrays.equals(MsgParams.START_DOUBLE, subBytes)) {
                header=subBytes;
                return i+readerIndex;
            }
        }
        return -1;
    }
}
