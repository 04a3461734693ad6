package com.valdanix.kks.common.utils;

/**
 * 字符串转为 UNICODE(UTF-16BE) 十六进制，每个字符 4 位大写
 */
public final class UnicodeUtil {

    private UnicodeUtil() {
    }

    public static String convert(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            sb.append(String.format("%04X", (int) c));
        }
        return sb.toString();
    }
}
