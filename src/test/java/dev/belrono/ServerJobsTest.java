/*
 * Exercises the server-side jobs through TestHost: the restart schedule and its warnings, the
 * manual countdown and other /belrono commands, /announce with permission and cooldown, the
 * handshake with a modded client, and the rules gate with accept, decline, restriction, reset and
 * storage in the world. bob and carol join without the mod and see boss bars and chat; alice joins
 * modded and gets the overlay, which "hud" prints. Each test writes its own config lines, and some
 * stop and start the host in the same directory to see what is kept on disk.
 */
package dev.belrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalTime;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/** Jobs 1 to 9 and 11 to 16 through the console host. bob has no mod; alice is the local client. */
class ServerJobsTest {
    /**
     * A fresh directory per test keeps config and world files from carrying over.
     */
    @TempDir
    Path dir;

    /** Rules off, so the players can act freely. */
    private static final String NO_RULES = "[welcome]\nenabled = false";

    /**
     * Counts the matches of part: limit -1 keeps trailing empty pieces, so "xAxA" split on "A"
     * gives three pieces and two matches; Pattern.quote makes characters like "[" literal.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void scheduleWarnsEveryoneOnceAndSaysNowAtTheMoment() {
        // With the clock near 03:50:03, 04:00 is just under ten minutes away, so its 10-minute
        // warning reads 09:5x; 03:50 lies within seconds of now, which gives the NOW chat line and
        // a red boss bar.
        String zone = TestHost.zoneWhereNowIs(LocalTime.of(3, 50, 3));
        try (TestHost t = new TestHost(dir, NO_RULES, "[schedule]\nrestartTimes = [\"04:00\", \"03:50\"]",
                "warningMinutes = [10]", "timeZone = \"" + zone + "\"")) {
            t.run("join bob", "join alice modded");
            // Waiting 2.2 s runs many ticks, so the single match below shows the warning is sent
            // only once.
            String out = t.run("wait 2.2");
            assertTrue(out.contains("[bob] chat: [SERVER RESTART] 09:5"), out);
            assertEquals(1, count(out, "[bob] chat: [SERVER RESTART] 09:5"), out);
            assertTrue(out.contains("[bob] chat: [SERVER RESTART] NOW - The server is restarting now."), out);
            assertTrue(out.contains("[bob] boss bar: SERVER RESTART  -  NOW RED"), out);
            assertTrue(t.run("hud").contains("[alice] hud: NOW"));
        }
    }

    @Test
    void manualCountdownForEverybodyAndRangeRefusal() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            t.run("join bob", "join alice modded");
            // A one-minute countdown: bob gets a chat line and a red boss bar at full progress
            // 1.00, alice a bell at pitch 1.35 and 01:00 on her HUD.
            String out = t.run("/belrono in 1");
            assertTrue(out.contains("[bob] chat: [SERVER RESTART] 01:00 - Please save your progress"), out);
            assertTrue(out.contains("[bob] boss bar: SERVER RESTART  -  01:00 RED 1.00"), out);
            assertTrue(out.contains("[alice] sound: minecraft:block.bell.use pitch 1.35"), out);
            assertTrue(t.run("hud").contains("[alice] hud: 01:00"));
            // The minutes argument is bounded to 1 through 1440 by the command parser, so 0 and
            // 1441 get its range messages.
            assertTrue(t.run("/belrono in 0").contains("[console] Integer must not be less than 1, found 0"));
            assertTrue(t.run("/belrono in 1441").contains("Integer must not be more than 1440"));
        }
    }

    @Test
    void cancelClearsTheBannerEverywhere() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            t.run("join bob", "join alice modded", "/belrono in 5");
            String out = t.run("/belrono cancel");
            assertTrue(out.contains("[bob] boss bar removed"), out);
            assertTrue(out.contains("[console] Manual countdown cancelled."), out);
            assertTrue(t.run("hud").contains("[alice] hud: (nothing)"));
            // With the manual countdown gone, /belrono next reports the schedule again.
            assertTrue(t.run("/belrono next").contains("Next restart: "), "the manual countdown is gone");
        }
    }

    @Test
    void nextRestartOrNone() {
        // With the clock at 01:00:30, 04:00 is 2 h 59 min 30 s away, printed as "in 2 h 59 min"
        // with the seconds dropped; \w{3} matches the three letters before the time, and the
        // default warnings are 10 and 5 minutes.
        String zone = TestHost.zoneWhereNowIs(LocalTime.of(1, 0, 30));
        try (TestHost t = new TestHost(dir, "[schedule]\nrestartTimes = [\"04:00\"]", "timeZone = \"" + zone + "\"")) {
            assertTrue(t.run("/belrono next").matches("(?s).*\\[console] Next restart: \\w{3} 04:00 \\(in 2 h 59 min\\)\\. "
                    + "Warnings 10, 5 minutes before\\..*"));
        }
        // A second host in the same directory with an empty time list has nothing to report.
        try (TestHost t = new TestHost(dir, "[schedule]\nrestartTimes = []")) {
            assertTrue(t.run("/belrono next").endsWith("[console] No restart time is set."));
        }
    }

    @Test
    void whoSplitsModdedAndVanillaPlayers() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            // Players who sent the hello are listed with overlay and menu, all others with boss
            // bar and chat.
            t.run("join bob", "join alice modded", "join carol");
            String out = t.run("/belrono who");
            assertTrue(out.contains("(overlay + menu): alice"), out);
            assertTrue(out.contains("Without it (boss bar + chat): bob, carol"), out);
        }
    }

    @Test
    void testPreviewGoesToTheCallerAlone() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            t.run("join bob op", "join alice modded op");
            // The test banner needs a player caller and a modded client: the console and bob are
            // refused, and alice's banner at 0 seconds shows NOW on her HUD with no line for bob.
            assertTrue(t.run("/belrono test").contains("[console] Only a player can run the test."));
            assertTrue(t.run("bob /belrono test").contains("[bob] chat: The test needs the"));
            String out = t.run("alice /belrono test 0");
            assertFalse(out.contains("[bob]"), out);
            String hud = t.run("hud");
            assertTrue(hud.contains("[alice] hud: NOW") && hud.contains("The server is restarting now."), hud);
        }
    }

    @Test
    void announceTitleAndText() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            t.run("join bob", "join alice modded");
            // Only the first "|" splits title from message; later ones stay in the message.
            String out = t.run("/announce Event | starts at 8 | bring food");
            assertTrue(out.contains("[bob] chat: [Event] starts at 8 | bring food"), out);
            assertTrue(out.contains("[console] Announcement sent."), out);
            assertTrue(t.run("hud").contains("[alice] hud: Event"));
            // Without "|" the title is ANNOUNCEMENT; "|" alone leaves both empty and prints the
            // usage.
            assertTrue(t.run("/announce just text").contains("[bob] chat: [ANNOUNCEMENT] just text"));
            assertTrue(t.run("/announce |").contains("[console] Usage: /announce <text>"));
        }
    }

    @Test
    void announcePermissionAndCooldown() {
        // Level 0 lets bob announce; the 15-second cooldown then refuses his second try, while
        // carol as op is never held by it.
        try (TestHost t = new TestHost(dir, NO_RULES, "[custom]\nannouncePermissionLevel = 0", "announceCooldownSeconds = 15")) {
            t.run("join bob", "join carol op");
            assertTrue(t.run("bob /announce one").contains("[bob] chat: [ANNOUNCEMENT] one"));
            assertTrue(t.run("bob /announce two").contains("[bob] chat: Please wait 15 s before the next announcement."));
            t.run("carol /announce a");
            assertTrue(t.run("carol /announce b").contains("[carol] chat: [ANNOUNCEMENT] b"), "ops skip the cooldown");
        }
        // With the default permission level the command is not available to bob at all.
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            t.run("join bob");
            assertTrue(t.run("bob /announce x").contains("[bob] chat: Unknown or incomplete command"));
        }
    }

    @Test
    void handshakeSwapsTheBossBarForTheOverlayOnce() {
        try (TestHost t = new TestHost(dir, NO_RULES)) {
            // An announcement is running when alice joins, so before her hello she is treated like
            // bob and gets the boss bar; the hello removes it and puts the banner on her HUD
            // instead.
            t.run("join bob", "/announce running");
            String out = t.run("join alice modded");
            assertTrue(out.contains("[alice] boss bar: ANNOUNCEMENT"), "before the hello he is vanilla: " + out);
            assertTrue(out.contains("[alice] boss bar removed"), out);
            assertTrue(t.run("hud").contains("[alice] hud: running"));
            assertTrue(t.run("/belrono who").contains("(overlay + menu): alice"));
            // Once registered as modded, alice gets later banners only as overlays.
            assertFalse(t.run("/announce again").contains("[alice] boss bar"), "later banners come as overlays");
        }
    }

    @Test
    void vanillaWelcomeAcceptDeclineAndWelcomeBack() {
        // With no config lines the welcome is on with its default rules, so bob sees numbered
        // rules and clickable accept and decline links in chat.
        try (TestHost t = new TestHost(dir)) {
            String out = t.run("join bob");
            assertTrue(out.contains("[bob] chat: Welcome to the server, bob!"), out);
            assertTrue(out.contains("[bob] chat:  2. No griefing"), out);
            assertTrue(out.contains("[I accept the rules](/rules accept)   [Decline](/rules decline)"), out);
            assertTrue(t.run("bob /rules accept").contains("[bob] chat: Thank you for accepting the server rules. Have fun!"));
            assertTrue(t.run("leave bob", "join bob").contains("[bob] chat: Welcome back, bob! Have fun."));
            t.run("join carol");
            // Declining disconnects carol, so /belrono who no longer lists her.
            assertTrue(t.run("carol /rules decline").contains("[carol] disconnected: You have to accept the server rules to play here."));
            assertFalse(t.run("/belrono who").contains("carol"));
        }
    }

    @Test
    void restrictedUntilAccepted() {
        try (TestHost t = new TestHost(dir)) {
            t.run("join bob", "join carol op");
            // Until bob accepts, each listed action is cancelled; the action-bar hint comes at
            // most once every 2 s, so only the first break shows it.
            String out = t.run("bob break");
            assertTrue(out.contains("[bob] action bar: Please accept the server rules first: /rules"), out);
            assertTrue(out.contains("[console] bob break: cancelled"), out);
            out = t.run("bob place", "bob useblock", "bob hitblock", "bob useitem", "bob interact", "bob attack", "bob hurt");
            assertEquals(7, count(out, ": cancelled"), out);
            assertFalse(out.contains("action bar"), "at most one hint per 2 s: " + out);
            // Chat from a player who has not accepted reaches no one.
            assertFalse(t.run("bob say hi").contains("<bob> hi"));
            // Waiting past the 2 s hint interval lets the next refused action show the hint again.
            t.run("wait 2.1");
            out = t.run("bob /announce x");
            assertTrue(out.contains("[bob] action bar: Please accept"), out);
            // A command is blocked before it runs, so "Unknown" never appears for it.
            assertFalse(out.contains("Unknown"), "the command did not run: " + out);
            assertTrue(t.run("carol break").contains("carol break: allowed"), "ops are never restricted");
            t.run("bob /rules accept");
            // After /rules accept, the same actions and chat go through.
            assertTrue(t.run("bob break").contains("bob break: allowed"));
            assertTrue(t.run("bob say hi").contains("[carol] chat: <bob> hi"));
        }
    }

    @Test
    void rulesAgainAndReset() {
        try (TestHost t = new TestHost(dir)) {
            t.run("join bob", "join carol op", "bob /rules accept", "join alice modded");
            // /rules for a player who already accepted shows the rules without the accept link.
            String out = t.run("bob /rules");
            assertTrue(out.contains("[bob] chat:  1. Be respectful") && !out.contains("[I accept"), out);
            // An op's reset makes bob accept again: he gets the links and is restricted once more.
            out = t.run("carol /rules reset bob");
            assertTrue(out.contains("[carol] chat: 1 player(s) have to accept the rules again."), out);
            assertTrue(out.contains("[I accept the rules](/rules accept)"), out);
            assertTrue(t.run("bob break").contains("cancelled"));
            // Reset is not available to a non-op, and an unknown name is reported by the player
            // argument.
            assertTrue(t.run("bob /rules reset alice").contains("Unknown or incomplete command"), "reset is for ops");
            assertTrue(t.run("/rules reset nobody").contains("No player was found"));
        }
    }

    @Test
    void acceptancesKeptInTheWorldAcrossRestarts() {
        try (TestHost t = new TestHost(dir)) {
            t.run("join bob", "bob /rules accept");
            // The acceptance survives a stop and start and is stored in the world under
            // data/belrono/rules.dat.
            t.restart();
            assertTrue(t.run("join bob").contains("[bob] chat: Welcome back, bob!"));
            assertTrue(dir.resolve("world/data/belrono/rules.dat").toFile().isFile());
        }
    }

    @Test
    void legacyRulesFileIsTakenOver() throws Exception {
        // Builds the NBT layout read from data/belrono_rules.dat: a "players" list of entries with
        // id, name and version, wrapped in "data".
        CompoundTag entry = new CompoundTag();
        // The id is the name-based UUID of "OfflinePlayer:bob", the same id the host gives bob.
        entry.store("id", UUIDUtil.CODEC, UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes()));
        entry.putString("name", "bob");
        entry.putInt("version", 1);
        ListTag players = new ListTag();
        players.add(entry);
        CompoundTag data = new CompoundTag();
        data.put("players", players);
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        NbtIo.writeCompressed(root, dir.resolve("world/data/belrono_rules.dat"));
        try (TestHost t = new TestHost(dir)) {
            // bob's stored version-1 entry is taken over, so he is welcomed back while carol, who
            // has no entry, is asked to accept.
            assertTrue(t.run("join bob").contains("Welcome back, bob!"));
            assertTrue(t.run("join carol").contains("[I accept the rules]"));
        }
    }

    @Test
    void raisingTheRulesVersionAsksEverybodyAgain() {
        try (TestHost t = new TestHost(dir)) {
            t.run("join bob", "bob /rules accept");
        }
        // Starting again with rulesVersion 2 makes bob's version-1 acceptance stale, so he must
        // accept again.
        try (TestHost t = new TestHost(dir, "[welcome]\nrulesVersion = 2")) {
            String out = t.run("join bob");
            assertTrue(out.contains("[I accept the rules]") && !out.contains("Welcome back"), out);
        }
    }

    @Test
    void configWrittenWithDefaultsAndCorrected() {
        // Invalid values are replaced by defaults: 999 seconds by 20, "25:00" by 04:00 and the
        // unknown zone by blank; the valid minReadSeconds 7 is kept.
        try (TestHost t = new TestHost(dir, "[announcement]\ndisplaySeconds = 999", "[schedule]\nrestartTimes = [\"25:00\"]",
                "timeZone = \"Mars/Olympus\"", "[welcome]\nminReadSeconds = 7")) {
            String toml = t.file("config/belrono.toml");
            // The rewritten file carries every section and its explanatory comments.
            for (String s : new String[] {"#=== WHEN DOES YOUR SERVER RESTART? ===", "[schedule]", "[announcement]", "[texts]",
                    "[custom]", "[welcome]", "restartTimes = [\"04:00\"]", "displaySeconds = 20", "timeZone = \"\"",
                    "minReadSeconds = 7", "#Raise this number after you changed the rules"}) {
                assertTrue(toml.contains(s), s + " in\n" + toml);
            }
            // The client config with its [design] section is written too.
            assertTrue(t.file("config/belrono-client.toml").contains("[design]"));
        }
    }

    @Test
    void overlayBannerBellAndHide() {
        try (TestHost t = new TestHost(dir, NO_RULES, "[custom]\nannounceDisplaySeconds = 3")) {
            t.run("join alice modded");
            // Announcements ring the bell at pitch 1.00, unlike 1.35 for countdowns; the HUD shows
            // the icon "i", the title and the message wrapped over lines.
            assertTrue(t.run("/announce A title | a message long enough to wrap onto a second line of the banner text column")
                    .contains("[alice] sound: minecraft:block.bell.use pitch 1.00"));
            String hud = t.run("hud");
            assertTrue(hud.contains("[alice] hud: i\n[alice] hud: A title\n[alice] hud: a message long enough"), hud);
            // With announceDisplaySeconds 3, the banner is gone after 3.8 s.
            assertTrue(t.run("wait 3.8", "hud").contains("[alice] hud: (nothing)"), "gone after its display time");
            t.run("/belrono in 2");
            assertTrue(t.run("hud").contains("[alice] hud: 02:00"));
            t.run("/belrono cancel");
            // Cancelling the countdown sends the hide packet, which clears the overlay.
            assertTrue(t.run("hud").contains("[alice] hud: (nothing)"), "the hide packet clears it");
        }
    }
}
