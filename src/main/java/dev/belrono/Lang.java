package dev.belrono;

import net.minecraft.client.Minecraft;

/** The screens' texts in English or German, following the game's language. Client only. */
public final class Lang {

    private Lang() {
    }

    /** The German text when the game's language starts with "de", else the English one. */
    public static String t(String english, String german) {
        return Minecraft.getInstance().options.languageCode.startsWith("de") ? german : english;
    }
}
