/*
 * Computes a 16-bit checksum bit by bit over the whole array.
 */
package com.valdanix.kks.common.utils;

/**
 * CRC-ITU 校验(CRC-16/X-25)：多项式 0x8408(反序)，初值 0xFFFF，结果取反
 */
public final class CrcItuUtil {

    private CrcItuUtil() {
    }

    public static int getCrc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        // Empty input gives 0; ASCII 123456789 gives 0x906E.
        return ~crc & 0xFFFF;
    }
}
