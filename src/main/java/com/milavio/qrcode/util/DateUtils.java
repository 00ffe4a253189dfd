/*
 * Counts calendar days between two millisecond times in the device's current time zone.
 */
package com.milavio.qrcode.util;

import java.util.Calendar;

/**
 * 日期工具类
 */
public class DateUtils {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * 两个时间之间相隔的自然天数（本地时间，零点到零点）
     */
    public static int daysBetween(long from, long to) {
        return (int) (localDay(to) - localDay(from));
    }

    /**
     * 本地时间下从1970-01-01起的第几天
     */
    private static long localDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Adds the zone and daylight offsets for that instant so that dividing by a day splits at
        // local midnight. For example, 23:00 and 01:00 the next local day are 1 day apart.
        long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return (time + offset) / DAY_MILLIS;
    }
}
