/*
 * Builds a client config spec with one "design" section holding the last announcement's title,
 * message, colour, icon choice, duration and sound flag. save overwrites all six values and writes
 * them to disk, but only once the spec is loaded.
 */
package dev.belrono;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only settings that are saved to disk: the design you last made in the
 *  announcement menu. */
public final class ClientConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<String> TITLE;
    public static final ModConfigSpec.ConfigValue<String> MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> COLOR;
    public static final ModConfigSpec.IntValue ICON;
    public static final ModConfigSpec.IntValue SECONDS;
    public static final ModConfigSpec.BooleanValue SOUND;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Your last announcement design. The menu saves it here - you rarely need to edit this by hand.")
                .push("design");
        TITLE = b.define("title", "ANNOUNCEMENT");
        MESSAGE = b.define("message", "Hello everyone!");
        COLOR = b.comment("Accent colour as hex code, e.g. \"#4FC3F7\".").define("color", "#4FC3F7");
        ICON = b.comment("0 = warning triangle, 1 = info circle, 2 = no icon.")
                .defineInRange("icon", 1, 0, 2);
        SECONDS = b.comment("How long the announcement stays (seconds).")
                .defineInRange("seconds", 10, 3, 300);
        SOUND = b.define("sound", true);
        // Closes the "design" section before build, so the spec has no open section.
        b.pop();

        SPEC = b.build();
    }

    private ClientConfig() {
    }

    /** Store the current design. Safe to call before the config loaded. */
    public static void save(String title, String message, int color, int icon, int seconds, boolean sound) {
        // Before loading, the design is simply dropped rather than stored.
        if (!SPEC.isLoaded()) {
            return;
        }
        TITLE.set(title);
        MESSAGE.set(message);
        // The colour int is kept as text through ColorUtil.hex, the same form as the COLOR
        // default.
        COLOR.set(ColorUtil.hex(color));
        ICON.set(icon);
        SECONDS.set(seconds);
        SOUND.set(sound);
        // Written to disk once, after all six values are set.
        SPEC.save();
    }
}
