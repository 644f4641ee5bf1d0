package com.ixlerel.dev529291.app900654;

import java.util.Locale;

public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Milliseconds as minutes and two-digit seconds, "m:ss"; the minutes are not wrapped into
     * hours (75 minutes give "75:00"). 0 gives "0:00".
     */
    public static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
