// Stand-in for the maker's library class com.valdanix.common.protocol.ByteUtil.
package com.valdanix.common.protocol;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public final class ByteUtil {

    public static final byte[] EMPTY_BYTE = new byte[0];

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private ByteUtil() {
    }

    public static String bytesToHexString(byte[] bytes) {
        return HEX.formatHex(bytes);
    }

    public static byte[] hexStringToBytes(String hex) {
        return HEX.parseHex(hex);
    }

    /**
     * ASCII 字符串，去掉补位的 0 字节
     */
    public static String getAsciiString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII).replace("\0", "");
    }
}
