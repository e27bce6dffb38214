/*
 * Defines the server's NeoForge config for a restart announcer: the restart schedule, how
 * announcements look, their texts, the /announce settings, and the welcome and rules flow. One
 * static block builds every value on a single ModConfigSpec.Builder, in five named sections, and
 * freezes the result into SPEC. The public handles expose each value through get(). The private
 * and public time helpers serve two roles: the validators use them to check entries, and zone()
 * uses them to turn the stored string into a ZoneId, with a fallback.
 */
package dev.belrono;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config: restart schedule, etc. The actual restart is performed by the
 * server panel (e.g. Crafty Controller), this mod only announces it.
 */
public final class AnnouncerConfig {

    /**
     * Assigned only at the end of the static block, once every handle below has been defined on
     * the builder, so the spec holds all of them.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each entry must be a clock time that parseTime accepts; the list itself may be empty.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RESTART_TIMES;
    /**
     * Elements are typed as Number, so callers convert them, for example with intValue().
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Number>> WARNING_MINUTES;
    public static final ModConfigSpec.ConfigValue<String> TIME_ZONE;

    public static final ModConfigSpec.IntValue DISPLAY_SECONDS;
    public static final ModConfigSpec.BooleanValue PLAY_SOUND;
    public static final ModConfigSpec.BooleanValue CHAT_FALLBACK;

    /**
     * TITLE and MESSAGE share their keys with WELCOME_TITLE and WELCOME_MESSAGE ("title",
     * "message"). They stay separate only because they sit in different sections, "texts" and
     * "welcome".
     */
    public static final ModConfigSpec.ConfigValue<String> TITLE;
    public static final ModConfigSpec.ConfigValue<String> MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> RESTARTING_MESSAGE;

    public static final ModConfigSpec.IntValue ANNOUNCE_PERMISSION;
    public static final ModConfigSpec.IntValue ANNOUNCE_COOLDOWN;
    public static final ModConfigSpec.IntValue ANNOUNCE_SECONDS;
    public static final ModConfigSpec.ConfigValue<String> ANNOUNCE_TITLE;
    public static final ModConfigSpec.ConfigValue<String> ANNOUNCE_COLOR;

    public static final ModConfigSpec.BooleanValue WELCOME_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> WELCOME_TITLE;
    public static final ModConfigSpec.ConfigValue<String> WELCOME_MESSAGE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RULES;
    public static final ModConfigSpec.BooleanValue REQUIRE_ACCEPT;
    public static final ModConfigSpec.IntValue RULES_VERSION;
    public static final ModConfigSpec.BooleanValue RESTRICT_UNTIL_ACCEPTED;
    public static final ModConfigSpec.IntValue MIN_READ_SECONDS;
    public static final ModConfigSpec.ConfigValue<String> DECLINE_KICK_MESSAGE;
    public static final ModConfigSpec.BooleanValue WELCOME_BACK;
    public static final ModConfigSpec.ConfigValue<String> WELCOME_BACK_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> WELCOME_COLOR;

    /**
     * Declared above the static block, so static initialization in source order has already set it
     * before the validators that reach parseTime are created.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("H:mm");

    static {
        // The push and pop calls on this builder set the section path for each key that follows;
        // every section is popped before the next one is pushed.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("=== WHEN DOES YOUR SERVER RESTART? ===").push("schedule");
        // The supplier gives the value a newly added list entry starts with. The validator checks
        // each element: " 4:30 " passes, because parseTime trims it; "4:5" fails, because minutes
        // need two digits.
        RESTART_TIMES = b
                .comment(
                        "Clock times of your server restarts, 24-hour format \"HH:MM\".",
                        "One entry per restart. Examples:",
                        "   restartTimes = [\"04:00\"]               -> once a day at 4 AM",
                        "   restartTimes = [\"04:00\", \"16:30\"]    -> every day at 4 AM and at 4:30 PM",
                        "IMPORTANT: this mod only ANNOUNCES the restart. Set the same times in your",
                        "server panel (for example a scheduled restart task in Crafty Controller).")
                .defineListAllowEmpty(
                        "restartTimes",
                        List.of("04:00"),
                        () -> "04:00",
                        o -> o instanceof String s && parseTime(s) != null);
        // An element passes if its intValue lies between 1 and 1440 (24 hours). A fractional 2.7
        // passes as 2, and 0 or 1441 fail.
        WARNING_MINUTES = b
                .comment(
                        "How many MINUTES before a restart an announcement is shown.",
                        "Every number = one announcement. Examples:",
                        "   warningMinutes = [10, 5]       -> announcement 10 minutes and again 5 minutes before",
                        "   warningMinutes = [10, 5, 1]    -> ... and once more 1 minute before")
                .defineListAllowEmpty(
                        "warningMinutes",
                        List.of(10, 5),
                        () -> 5,
                        o -> o instanceof Number n && n.intValue() >= 1 && n.intValue() <= 24 * 60);
        // A value that is not a String fails. A blank value passes and means the system zone.
        // Otherwise the trimmed text must resolve through ZoneId.of.
        TIME_ZONE = b
                .comment(
                        "Time zone for the restart times above.",
                        "Leave it empty (\"\") to use the clock of the computer the server runs on.",
                        "Or set one, for example \"Europe/Berlin\" or \"America/New_York\".")
                .define("timeZone", "", o -> o instanceof String s && (s.isBlank() || zoneOrNull(s) != null));

        // pop() leaves "schedule" before "announcement" is pushed. Without it, the new section
        // would nest inside the previous one and change every key path that follows.
        b.pop().comment("=== HOW THE ANNOUNCEMENT LOOKS ===").push("announcement");
        DISPLAY_SECONDS = b
                .comment("How many SECONDS every announcement stays on the screen (3 - 300).")
                .defineInRange("displaySeconds", 20, 3, 300);
        PLAY_SOUND = b
                .comment("Play a short bell sound when an announcement appears (true / false).")
                .define("playSound", true);
        // The key name "chatForPlayersWithoutMod" differs from the field name; the key is what
        // appears in the config file.
        CHAT_FALLBACK = b
                .comment(
                        "Players WITHOUT the mod see every announcement as a boss bar at the top of the screen.",
                        "Also send them a chat line when the announcement starts? (true / false)")
                .define("chatForPlayersWithoutMod", true);

        b.pop().comment("=== TEXTS (you can change them to anything you like) ===").push("texts");
        TITLE = b
                .comment("Big text on the announcement.")
                .define("title", "SERVER RESTART");
        MESSAGE = b
                .comment("Small text under the title (shown while the countdown runs).")
                .define("message", "Please save your progress and get to a safe place.");
        RESTARTING_MESSAGE = b
                .comment("Small text when the restart time is reached.")
                .define("restartingMessage", "The server is restarting now. See you in a moment!");

        // The key prefix for these values becomes "custom", for example custom.announceTitle.
        b.pop().comment("=== CUSTOM ANNOUNCEMENTS (the /announce command and the in-game menu) ===")
                .push("custom");
        // The range 0 to 4 is enforced by defineInRange; the meaning of each level is given in the
        // comment text above.
        ANNOUNCE_PERMISSION = b
                .comment(
                        "Who may make announcements with /announce or the menu's Announce button?",
                        "This is the permission (OP) level: 0 = everybody, 2 = every OP, 4 = full admins only.",
                        "Players WITHOUT the mod on their client can use the /announce command too.")
                .defineInRange("announcePermissionLevel", 2, 0, 4);
        ANNOUNCE_COOLDOWN = b
                .comment(
                        "Seconds a player has to wait between two announcements.",
                        "Only used for players below OP level 2 (so only if you opened the command to everybody).")
                .defineInRange("announceCooldownSeconds", 15, 0, 3600);
        ANNOUNCE_SECONDS = b
                .comment("How many SECONDS an announcement made with /announce stays on the screen (3 - 300).")
                .defineInRange("announceDisplaySeconds", 10, 3, 300);
        ANNOUNCE_TITLE = b
                .comment(
                        "Big text of a /announce announcement.",
                        "(Players can use their own title: /announce My title | my text)")
                .define("announceTitle", "ANNOUNCEMENT");
        // No validator is given here, unlike the schedule values, so any string passes this
        // definition.
        ANNOUNCE_COLOR = b
                .comment("Accent colour of a /announce announcement as hex code, e.g. \"#4FC3F7\".")
                .define("announceColor", "#4FC3F7");

        b.pop().comment("=== WELCOME MESSAGE + SERVER RULES (shown when a player joins) ===")
                .push("welcome");
        WELCOME_ENABLED = b
                .comment(
                        "Show the welcome message and the rules when a player joins (true / false).",
                        "Players WITH the mod get a welcome screen, players WITHOUT it get the same in chat",
                        "with clickable [Accept] / [Decline] (or /rules accept and /rules decline).")
                .define("enabled", true);
        WELCOME_TITLE = b
                .comment("Big text on the welcome screen. %player% = the name of the player.")
                .define("title", "Welcome to the server, %player%!");
        WELCOME_MESSAGE = b
                .comment("Text under the title. %player% = the name of the player.")
                .define("message", "Please read the server rules below. You can start playing as soon as you accept them.");
        // The validator checks only that an element is a String, and the new-entry supplier gives
        // "", so empty rules pass.
        RULES = b
                .comment(
                        "The server rules, one entry per rule (they are numbered automatically). Example:",
                        "   rules = [\"Be nice to everyone.\", \"No griefing.\"]")
                .defineListAllowEmpty(
                        "rules",
                        List.of(
                                "Be respectful to everyone - no insults, no discrimination.",
                                "No griefing, stealing or destroying other players' builds.",
                                "No cheats, hacked clients, x-ray or exploiting bugs.",
                                "No spamming or advertising in chat.",
                                "Follow the instructions of the server team."),
                        () -> "",
                        o -> o instanceof String);
        REQUIRE_ACCEPT = b
                .comment(
                        "Players have to ACCEPT the rules (checkbox \"I have read and understood the rules\").",
                        "Declining kicks the player. false = the rules are only shown, with an OK button.")
                .define("requireAcceptance", true);
        // The lower bound of 1 keeps the version positive; the upper bound is Integer.MAX_VALUE.
        RULES_VERSION = b
                .comment(
                        "Raise this number after you changed the rules: everybody has to accept them again.",
                        "Who accepted which version is saved in the world (data/belrono_rules.dat).")
                .defineInRange("rulesVersion", 1, 1, Integer.MAX_VALUE);
        RESTRICT_UNTIL_ACCEPTED = b
                .comment(
                        "Until a player has accepted the rules, they can't break or place blocks, use items, attack,",
                        "chat or use commands (except /rules). OPs (level 2+) are never restricted.")
                .define("restrictUntilAccepted", true);
        MIN_READ_SECONDS = b
                .comment(
                        "The Accept button of the welcome screen unlocks after this many SECONDS (0 - 60),",
                        "so nobody can click it away without reading.")
                .defineInRange("minReadSeconds", 5, 0, 60);
        DECLINE_KICK_MESSAGE = b
                .comment("Shown to a player who declines the rules (the player is kicked).")
                .define("declineKickMessage", "You have to accept the server rules to play here.");
        WELCOME_BACK = b
                .comment(
                        "Players who already accepted the rules get a short \"welcome back\" announcement",
                        "at the top of the screen when they join (true / false).")
                .define("welcomeBackBanner", true);
        WELCOME_BACK_MESSAGE = b
                .comment("Text of the welcome back announcement. %player% = the name of the player.")
                .define("welcomeBackMessage", "Welcome back, %player%! Have fun.");
        WELCOME_COLOR = b
                .comment("Accent colour of the welcome screen and the welcome back announcement, e.g. \"#3DDC84\".")
                .define("color", "#3DDC84");

        // This closes "welcome", so the builder is back at the root before build() is called.
        b.pop();
        SPEC = b.build();
    }

    /**
     * The private constructor keeps the class a static holder that cannot be instantiated.
     */
    private AnnouncerConfig() {
    }

    /**
     * Returns null instead of throwing for any text that fails the "H:mm" pattern. Because the
     * exception is caught, a null argument also yields null. The schedule validator relies on the
     * null to reject an entry.
     */
    public static LocalTime parseTime(String s) {
        try {
            // Surrounding spaces are trimmed first, so "  04:00 " parses to 04:00. "4:00" gives
            // the same time, because a single H accepts one or two digits.
            return LocalTime.parse(s.trim(), TIME_FORMAT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This accepts the same inputs as the timeZone validator, and also accepts null.
     */
    public static boolean validZone(String s) {
        return s == null || s.isBlank() || zoneOrNull(s) != null;
    }

    /**
     * Any exception from ZoneId.of, such as an unknown region or a malformed offset, becomes null.
     * Callers then only need to test for null.
     */
    private static ZoneId zoneOrNull(String s) {
        try {
            return ZoneId.of(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** The configured time zone, or the server's own clock. */
    public static ZoneId zone() {
        // get() returns the current value of the loaded config, so a changed time zone is picked
        // up the next time zone() is called.
        String s = TIME_ZONE.get();
        // Blank text skips the lookup entirely, so "" and "   " both fall through to the system
        // zone.
        if (s != null && !s.isBlank()) {
            ZoneId z = zoneOrNull(s);
            if (z != null) {
                return z;
            }
        }
        // This line is reached for a blank value and also for text that fails to resolve. An
        // unusable zone string therefore falls back to the server clock instead of throwing.
        return ZoneId.systemDefault();
    }
}
