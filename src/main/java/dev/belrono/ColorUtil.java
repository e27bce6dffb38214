package dev.belrono;

import java.util.Locale;

/** Hex colour codes as the config files and the menu write them. */
public final class ColorUtil {

    /** The swatches of the colour row; the first two are the announcement and welcome defaults. */
    public static final int[] PRESETS = {
            0x4FC3F7, 0x3DDC84, 0xFFD54F, 0xFF8A65, 0xE57373, 0xBA68C8, 0x90A4AE, 0xFFFFFF
    };

    private ColorUtil() {
    }

    /** "#RRGGBB" or "RRGGBB" (spaces around allowed, any case) to RGB; anything else gives the fallback. */
    public static int parse(String s, int fallback) {
        if (s == null) return fallback;
        String hex = s.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (!hex.matches("[0-9a-fA-F]{6}")) return fallback;
        return Integer.parseInt(hex, 16);
    }

    /** "#RRGGBB" in upper case, from the low 24 bits. */
    public static String hex(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }
}
