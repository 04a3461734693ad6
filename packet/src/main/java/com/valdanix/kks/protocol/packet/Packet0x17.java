/*
 * Decodes a single-station network request and builds the matching address reply. unpack reads 30
 * bytes in order: mcc, mnc, one LAC and three-byte CID, a 21-byte ASCII phone number and a
 * language byte, storing the station as a one-element stationParams list. pack reads that list
 * back, so stationParams has to be in the map before pack is called; Packet0x19 reuses this pack
 * with its own parameters.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.kks.common.StationParam;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;

/**
 * 联网 0x17
 * 内容：
 * 移动国家代码(mcc，位长 2 byte)
 * 移动网络代码(mnc，位长 1 byte)
 * LAC(2byte)
 * CID(3byte)
 * Phone Number(21 byte)
 * 语言(1byte)：0x00:简体中文,0x01:繁體中文,0x02:英文
 * 目前语言包括中文和非中文,0x00 和 0x01 为中文,0x02 为 非中文
 */
public class Packet0x17 extends AbstractPacket {

    public Packet0x17() {
        super("17");
    }

    @Override
    public byte[] pack() {

        ByteBuf byteBuf = Unpooled.buffer();
        byteBuf.markWriterIndex();
        // 预留出消息长度占位
        int startIndex = byteBuf.writerIndex();
        byteBuf.writeByte(0);
        // Four zero bytes follow the length placeholder, as in the 0x16 reply.
        byteBuf.writeInt(0);

        byteBuf.writeBytes("ADDRESS".getBytes());
        byteBuf.writeBytes("&&".getBytes());

        List<StationParam> stationParams = (List<StationParam>) super.get("stationParams");
        // Each station adds a two-byte LAC, a comma and a three-byte CID; an empty list writes
        // only the fixed text.
        for (StationParam stationParam : stationParams) {
            byteBuf.writeShort(Integer.valueOf(stationParam.getLac()));
            byteBuf.writeBytes(",".getBytes());
            int cid = Integer.valueOf(stationParam.getCid());
            byte[] tmpByte = new byte[3];
            // Splits the CID big-endian: 66051 becomes 01 02 03.
            tmpByte[0] = (byte) ((cid & 0xFF0000) >> 16);
            tmpByte[1] = (byte) ((cid & 0xFF00) >> 8);
            tmpByte[2] = (byte) ((cid & 0xFF));
            byteBuf.writeBytes(tmpByte);
        }

        byteBuf.writeBytes("&&".getBytes());
        byteBuf.writeBytes(new byte[21]);
        byteBuf.writeBytes("##".getBytes());

        int endIndex = byteBuf.writerIndex();

        // 回写消息长度
        byteBuf.resetWriterIndex();
        // With one station the body is 7 + 2 + 2 + 1 + 3 + 2 + 21 + 2 = 40 bytes, endIndex is 45,
        // and the length written is 44, counting everything after the length byte.
        byteBuf.writeByte(endIndex - startIndex - 1);
        // Restores the writer index that resetWriterIndex moved back to the mark, so the whole
        // message stays readable.
        byteBuf.writerIndex(endIndex - startIndex);

        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);
        return bytes;
    }

    public void unpack(byte[] bytes) {
        // 基站移动国家代码(mcc,2byte)
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);

        String mcc = String.valueOf(byteBuf.readUnsignedShort());
        super.put("mcc", mcc);

        // 移动网络代码(mnc,1byte)
        String mnc = String.valueOf(byteBuf.readUnsignedByte());
        super.put("mnc", mnc);

        List<StationParam> stationParams = Lists.newArrayList();
        StationParam stationParam = new StationParam();
        stationParam.setLac(String.valueOf(byteBuf.readUnsignedShort()));
        byte[] tmpByte = new byte[3];
        byteBuf.readBytes(tmpByte);
        // Masking each byte undoes sign extension before shifting: FF 00 01 rebuilds 16711681
        // rather than a negative number.
        int cid = (0x000000FF & tmpByte[2]) | ((0x000000FF & tmpByte[1]) << 8)
                | ((0x000000FF & tmpByte[0]) << 16);

        stationParam.setCid(String.valueOf(cid));
        stationParams.add(stationParam);
        super.put("stationParams", stationParams);

        // 电话号码

        tmpByte = new byte[21];
        byteBuf.readBytes(tmpByte);
        // The 21 bytes are handed to ByteUtil.getAsciiString as one block.
        super.put("phoneNum", ByteUtil.getAsciiString(tmpByte));

        // 语言选择
        int language = byteBuf.readUnsignedByte() & 0x03;
        if (language == 0x02) {
            super.put("languageSelection", 1);// 非中文
        } else if (language == 0x00 || language == 0x01) {
            super.put("languageSelection", 0);// 中文
        }

        setBusinessDataType();
    }

    private void setBusinessDataType() {
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        businessDataSet.add(BusinessDataEnum.STAFF_LBS_WIFI);
        super.put("businessDataType", super.getBusinessDataType(businessDataSet));
    }
}
