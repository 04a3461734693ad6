/*
 * Encodes text as hex of its UTF-16BE bytes.
 */
package com.valdanix.kks.common.utils;

import com.valdanix.common.protocol.ByteUtil;

import java.nio.charset.StandardCharsets;

/**
 * 字符串转为 UNICODE(UTF-16BE) 十六进制，每个字符 4 位大写
 */
public final class UnicodeUtil {

    private UnicodeUtil() {
    }

    public static String convert(String str) {
        // Two bytes per code unit, so "1" gives 0031; characters outside the BMP take eight digits
        // through surrogates.
        return ByteUtil.bytesToHexString(str.getBytes(StandardCharsets.UTF_16BE));
    }
}
