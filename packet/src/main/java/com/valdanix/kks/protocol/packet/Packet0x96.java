/*
 * Builds an outgoing frame that carries longitude and latitude, each turned into hex by
 * UnicodeUtil and then into bytes, and unpack does nothing. The frame is a two-byte length, four
 * zero bytes, ADDRESS&&, the two coordinates joined by a comma, &&, 21 zero bytes and ##.
 */
package com.valdanix.kks.protocol.packet;

import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.kks.common.utils.UnicodeUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class Packet0x96 extends AbstractPacket {

    public Packet0x96() {
        super("96");
    }

    @Override
    public byte[] pack() {

        ByteBuf byteBuf = Unpooled.buffer();

        //长度
        byteBuf.markWriterIndex();
        int startIndex = byteBuf.writerIndex();
        // Placeholders: the short is overwritten with the length once the end is known, and the
        // int stays zero.
        byteBuf.writeShort(0);
        byteBuf.writeInt(0);

        byteBuf.writeBytes("ADDRESS".getBytes());
        byteBuf.writeBytes("&&".getBytes());

        //经度
        String lng = String.valueOf(super.get("lng"));
        String lngUnicode = UnicodeUtil.convert(lng);
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(lngUnicode));

        byteBuf.writeBytes(",".getBytes());

        //纬度
        String lat = String.valueOf(super.get("lat"));
        String latUnicode = UnicodeUtil.convert(lat);
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(latUnicode));
        byteBuf.writeBytes("&&".getBytes());
        byteBuf.writeBytes(new byte[21]);

        byteBuf.writeBytes("##".getBytes());

        int endIndex = byteBuf.writerIndex();
        byteBuf.resetWriterIndex();
        // The length leaves out its own two bytes, so with 40 bytes written in all, 38 is stored.
        byteBuf.writeShort(endIndex-startIndex-2);
        // Moving the writer index back to the end keeps the tail readable after the rewind.
        byteBuf.writerIndex(endIndex-startIndex);

        byte[] bytes = new byte[byteBuf.readableBytes()];

        byteBuf.readBytes(bytes);

        return bytes;
    }

    public void unpack(byte[] bytes) {

    }
}
