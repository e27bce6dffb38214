package dev.belrono;

import java.util.Locale;

/** The countdown time as the banner, the boss bar and the chat line show it. */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** Under an hour "MM:SS" (600 gives "10:00"), from an hour on "H:MM:SS" (3600 gives "1:00:00"). */
    public static String format(int seconds) {
        if (seconds < 3600) {
            return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
