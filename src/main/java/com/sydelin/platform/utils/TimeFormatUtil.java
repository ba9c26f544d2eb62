package com.sydelin.platform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * Milliseconds since the epoch as local time, e.g. "2026-12-17 11:45:11".
     */
    public static String LongFormatDate3(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
