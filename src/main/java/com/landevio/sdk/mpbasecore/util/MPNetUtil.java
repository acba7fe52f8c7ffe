package com.landevio.sdk.mpbasecore.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MPNetUtil {
    private static final String DEFAULT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * @param pattern a SimpleDateFormat pattern; null or empty means "yyyy-MM-dd HH:mm:ss"
     * @return the current local time in that pattern
     */
    public static String getCurrentTime(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DEFAULT_TIME_PATTERN;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
