/*
 * Builds an outgoing frame listing the towers in the stationParams parameter, and unpack does
 * nothing. The layout matches the coordinate frame of Packet0x96, except that the middle holds a
 * two-byte area code, a comma and a three-byte cell id for each tower.
 */
package com.valdanix.kks.protocol.packet;

import com.valdanix.kks.common.StationParam;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

public class Packet0x97 extends AbstractPacket {

    public Packet0x97() {
        super("97");
    }

    @Override
    public byte[] pack() {

        ByteBuf byteBuf = Unpooled.buffer();

        //长度
        byteBuf.markWriterIndex();
        int startIndex = byteBuf.writerIndex();
        byteBuf.writeShort(0);
        byteBuf.writeInt(0);

        byteBuf.writeBytes("ADDRESS".getBytes());
        byteBuf.writeBytes("&&".getBytes());

        //基站信息
        List<StationParam> stationParams =  (List<StationParam>) super.get("stationParams");
        for (StationParam stationParam: stationParams) {

            byteBuf.writeShort(Integer.valueOf(stationParam.getLac()));
            byteBuf.writeBytes(",".getBytes());

            int cid = Integer.valueOf(stationParam.getCid());
            byte[] tmpByte = new byte[3];
            // Writes the cid as three big-endian bytes, so 74565 (0x012345) becomes 01 23 45, and
            // bits above 24 are dropped.
            tmpByte[0] = (byte) ((cid & 0xFF0000) >> 16);
            tmpByte[1] = (byte) ((cid & 0xFF00) >> 8);
            tmpByte[2] = (byte) (cid & 0xFF);

            byteBuf.writeBytes(tmpByte);

        }

        byteBuf.writeBytes("&&".getBytes());
        byteBuf.writeBytes(new byte[21]);
        byteBuf.writeBytes("##".getBytes());

        int endIndex = byteBuf.writerIndex();
        byteBuf.resetWriterIndex();
        byteBuf.writeShort(endIndex-startIndex-2);
        byteBuf.writerIndex(endIndex-startIndex);

        byte[] bytes = new byte[byteBuf.readableBytes()];

        byteBuf.readBytes(bytes);

        return bytes;
    }

    public void unpack(byte[] bytes) {

    }
}
