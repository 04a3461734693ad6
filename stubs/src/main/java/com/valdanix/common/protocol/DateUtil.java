// Stand-in for the maker's library class com.valdanix.common.protocol.DateUtil.
package com.valdanix.common.protocol;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 6 字节时间：年(2000 起) + 月 + 日 + 时 + 分 + 秒，UTC
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static Date readDateBySix(byte[] bytes) {
        Calendar calendar = utcCalendar();
        calendar.set(2000 + bytes[0], bytes[1] - 1, bytes[2], bytes[3], bytes[4], bytes[5]);
        return calendar.getTime();
    }

    public static byte[] millisecond2BytesSixAddMonth(long millisecond) {
        Calendar calendar = utcCalendar();
        calendar.setTimeInMillis(millisecond);
        return new byte[] {
            (byte) (calendar.get(Calendar.YEAR) - 2000),
            (byte) (calendar.get(Calendar.MONTH) + 1),
            (byte) calendar.get(Calendar.DAY_OF_MONTH),
            (byte) calendar.get(Calendar.HOUR_OF_DAY),
            (byte) calendar.get(Calendar.MINUTE),
            (byte) calendar.get(Calendar.SECOND)
        };
    }

    private static Calendar utcCalendar() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        return calendar;
    }
}
