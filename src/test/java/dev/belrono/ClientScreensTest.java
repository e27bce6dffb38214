/*
 * Drives the local modded client's screens through TestHost: each test writes config lines, starts
 * a host in a temporary directory and feeds it console lines (join, key, type, click, scroll,
 * wait, esc), then searches the printed screen, chat, HUD, action bar and boss-bar lines. The
 * welcome tests cover when the rules screen lets Accept through and what happens with a stale
 * rules version. The composer tests cover sending, local preview, saving the design and each
 * refusal. The settings test covers saving, validating, starting and cancelling a countdown. The
 * host and the files under dir hold all state, so the order of lines within a test matters.
 */
package dev.belrono;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Jobs 10 and 17 to 19: the local client's screens through the console host. */
class ClientScreensTest {
    /**
     * JUnit gives each test a fresh empty directory, so config and world files never carry over
     * from one test to the next.
     */
    @TempDir
    Path dir;

    /**
     * Turns the welcome screen off, so joining players reach the composer and settings without
     * accepting rules first.
     */
    private static final String NO_RULES = "[welcome]\nenabled = false";

    /**
     * Builds a welcome config with 25 rules and a one-second minimum read time, enough rules that
     * the last ones sit below the visible box. The first rule gets no leading comma, so the result
     * reads rules = ["Rule number 1", "Rule number 2", ..., "Rule number 25"].
     */
    private static String manyRules() {
        StringBuilder rules = new StringBuilder("[welcome]\nminReadSeconds = 1\nrules = [");
        for (int i = 1; i <= 25; i++) rules.append(i > 1 ? ", " : "").append("\"Rule number ").append(i).append('"');
        return rules.append(']').toString();
    }

    @Test
    void welcomeScreenAcceptsOnlyWhenTickedScrolledAndRead() {
        try (TestHost t = new TestHost(dir, manyRules())) {
            assertTrue(t.run("join alice modded").contains("[alice] screen: Welcome to the server, alice!"));
            String screen = t.run("screen");
            assertTrue(screen.contains("button: Accept (1) (inactive)") && screen.contains("Scroll down and read all rules."), screen);
            assertFalse(screen.contains("Rule number 25"), "the last rules are below the box");
            // Ticks the box and waits past the one-second minimum, so scrolling is the only thing
            // still holding Accept back.
            t.run("click I have", "wait 1.1");
            assertTrue(t.run("screen").contains("button: Accept (inactive)"), "not scrolled to the end yet");
            // Escape must leave the screen open, so the rules cannot be skipped by closing it.
            assertFalse(t.run("esc").contains("screen: (none)"), "Escape does not close it");
            t.run("scroll 30");
            screen = t.run("screen");
            // "button: Accept @" is the active form of the button; (?s) lets ".*" run across the
            // line breaks of the screen dump.
            assertTrue(screen.contains("text: Rule number 25") && screen.matches("(?s).*button: Accept @.*"), screen);
            String out = t.run("click Accept");
            assertTrue(out.contains("[alice] screen: (none)") && out.contains("[alice] chat: Thank you for accepting"), out);
            // After accepting, alice's block break is allowed instead of cancelled.
            assertTrue(t.run("alice break").contains("allowed"));
            // Rejoining after acceptance gives a welcome-back HUD line instead of the screen.
            t.run("leave alice", "join alice modded");
            assertTrue(t.run("hud").contains("[alice] hud: Welcome back, alice! Have fun."));
            t.run("join dan modded");
            t.run("leave alice", "join dan modded");
            // Decline disconnects the player with the refusal text.
            assertTrue(t.run("click Decline").contains("[dan] disconnected: You have to accept the server rules to play here."));
        }
    }

    /**
     * An accept that carries a rules version other than the current one must not count: the server
     * answers with a fresh welcome screen and stores nothing.
     */
    @Test
    void acceptForAnOlderRulesVersionGetsTheNewScreen() {
        // With no minimum read time and the default rules, ticking the box is enough to make
        // Accept active.
        try (TestHost t = new TestHost(dir, "[welcome]\nminReadSeconds = 0")) {
            t.run("join alice modded", "click I have");
            // Raising RULES_VERSION while the screen is open makes the following accept carry the
            // old version.
            AnnouncerConfig.RULES_VERSION.set(2);
            String out = t.run("click Accept");
            assertTrue(out.contains("[alice] screen: Welcome to the server, alice!") && !out.contains("Thank you"), out);
            // The break is still cancelled, which shows the stale accept was not recorded.
            assertTrue(t.run("alice break").contains("cancelled"), "nothing was stored");
            // The new screen carries the current version, so ticking and accepting again succeeds.
            t.run("click I have");
            assertTrue(t.run("click Accept").contains("Thank you"));
        }
    }

    /**
     * The composer opens with "key"; Announce goes to every player, Play preview only to the local
     * HUD, and the fields are written to belrono-client.toml.
     */
    @Test
    void composerAnnouncesPreviewsAndSavesTheDesign() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            t.run("join bob", "join alice modded op");
            assertTrue(t.run("key", "screen").contains("button: Announce to everyone"));
            // Fills title and message, clicks the swatch at those coordinates and cycles the icon;
            // the colour box then reads #3DDC84, PRESETS[1], which bob's boss bar shows as GREEN.
            t.run("type 1 Event", "type 2 Meet at spawn", "click 112 155", "click Icon");
            String out = t.run("click Announce");
            // bob has no mod, so the announcement reaches him as a boss bar and a chat line with
            // the title in brackets.
            assertTrue(out.contains("[bob] boss bar: Event GREEN") && out.contains("[bob] chat: [Event] Meet at spawn"), out);
            String screen = t.run("screen");
            assertTrue(screen.contains("text: Announcement sent to everybody.") && screen.contains("edit box 3: #3DDC84")
                    && screen.contains("button: Icon: None"), screen);
            out = t.run("click Play");
            // The preview closes the composer and no line at all goes to bob.
            assertTrue(out.contains("[alice] screen: (none)") && !out.contains("[bob]"), "preview is local: " + out);
            assertTrue(t.run("hud").contains("[alice] hud: Meet at spawn"));
            String toml = t.file("config/belrono-client.toml");
            assertTrue(toml.contains("title = \"Event\"") && toml.contains("color = \"#3DDC84\"") && toml.contains("icon = 2"), toml);
            // A restart followed by reopening the composer shows the title read back from the
            // client file.
            t.restart();
            assertTrue(t.run("config", "screen").contains("edit box 1: Event"));
        }
    }

    @Test
    void composerRefusalsAndHexFilter() {
        // Permission level 0 lets alice announce without being an op, so the cooldown and
        // empty-text checks can be reached.
        try (TestHost t = new TestHost(dir, NO_RULES, "[custom]\nannouncePermissionLevel = 0")) {
            // "zz" holds no hex digit and is rejected; "#12345678" is cut to six digits, leaving
            // #123456.
            t.run("join alice modded", "key", "type 3 zz", "type 3 #12345678");
            String screen = t.run("screen");
            assertTrue(screen.contains("edit box 3: #123456"), "only hex digits, at most six: " + screen);
            assertTrue(screen.contains("button: Server restart settings (inactive)"), "for ops only");
            // The first Announce passes and starts the 15-second cooldown; the second, right after
            // it, is refused.
            t.run("click Announce");
            assertTrue(t.run("click Announce", "screen").contains("text: Please wait 15 s before the next announcement."));
            // Clears title and message; blank text is refused with its own message.
            t.run("type 1 ", "type 2 ");
            assertTrue(t.run("click Announce", "screen").contains("text: Write a title or a message first."));
        }
        // A separate directory keeps the default permission level, under which a non-op is refused
        // outright.
        try (TestHost t = new TestHost(dir.resolve("other"), NO_RULES)) {
            t.run("join alice modded", "key");
            assertTrue(t.run("click Announce", "screen").contains("text: You are not allowed to make announcements on this server."));
        }
    }

    @Test
    void serverSettingsLoadSaveRefuseAndCountdown() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            // Only ops get the settings screen, so alice joins as op; bob is there to receive the
            // countdown.
            t.run("join bob", "join alice modded op", "key");
            String screen = t.run("click Server restart", "screen");
            // The screen opens with the stored values, here the default restart time 04:00.
            assertTrue(screen.contains("text: Next restart: ") && screen.contains("edit box 1: 04:00"), screen);
            // Duplicate times ("05:30" and "5:30") and unsorted warnings ("1, 10, 5") are typed on
            // purpose to check how Save normalises them.
            t.run("type 1 05:30, 5:30", "type 2 1, 10, 5", "type 3 Europe/Berlin", "type 4 30");
            assertTrue(t.run("click Save", "screen").contains("text: Saved! Remember to use the same times"));
            String toml = t.file("config/belrono.toml");
            // The saved file keeps one "05:30" entry for both spellings and lists the warnings in
            // descending order, [10, 5, 1].
            assertTrue(toml.contains("restartTimes = [\"05:30\"]") && toml.contains("warningMinutes = [10, 5, 1]")
                    && toml.contains("timeZone = \"Europe/Berlin\"") && toml.contains("displaySeconds = 30"), toml);
            // Each following step puts one field wrong, after restoring the previous one, and
            // checks its message: hour 25, a word as minutes, 0 outside 1 to 1440, an unknown
            // zone, and a non-number as seconds shown.
            assertTrue(t.run("type 1 25:00", "click Save", "screen").contains("Not a valid time: \"25:00\""));
            assertTrue(t.run("type 1 04:00", "type 2 ten", "click Save", "screen").contains("Not a number: \"ten\""));
            assertTrue(t.run("type 2 0", "click Save", "screen").contains("Warning minutes must be between 1 and 1440."));
            assertTrue(t.run("type 2 5", "type 3 Mars/Olympus", "click Save", "screen").contains("Unknown time zone."));
            assertTrue(t.run("type 4 x", "click Save", "screen").contains("\"Seconds shown\" must be a number."));
            // After all these refusals the file still holds the last saved times.
            assertTrue(t.file("config/belrono.toml").contains("restartTimes = [\"05:30\"]"), "refused input changes nothing");
            // Box 8 set to 3 starts a three-minute countdown, so bob's bar shows 180 seconds as
            // 03:00.
            String out = t.run("type 8 3", "click Start");
            assertTrue(out.contains("[bob] boss bar: SERVER RESTART  -  03:00"), out);
            assertTrue(t.run("screen").contains("text: Countdown started: 3 min."));
            assertTrue(t.run("click Cancel").contains("[bob] boss bar removed"));
            assertTrue(t.run("screen").contains("text: Countdown cancelled."));
            // Back returns to the composer, which is recognised by its Play preview button.
            assertTrue(t.run("click Back", "screen").contains("button: Play preview"));
        }
    }

    @Test
    void statusLineGoesToTheActionBarWithoutAScreen() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            t.run("join alice modded");
            // Sends the config request directly with no screen open; alice is not an op, so the
            // refusal status has no screen to show in and lands in the action bar after a short
            // wait.
            ClientPacketDistributor.sendToServer(new ActionPacket(ActionPacket.REQUEST_CONFIG, 0));
            assertTrue(t.run("wait 0.05").contains("[alice] action bar: Only OPs can use the server settings."));
        }
    }
}
