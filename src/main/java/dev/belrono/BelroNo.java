package dev.belrono;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Pretty Announcer.
 *
 * SERVER-side job: watch the clock and announce restart countdowns and custom
 * announcements to every connected player.
 *
 * Render model: there is exactly ONE active banner. Players with the mod get it
 * as an overlay packet; players WITHOUT the mod get the vanilla boss bar instead
 * (updated in place each second) plus a chat line. When the banner's display time
 * is over the boss bar is removed.
 */
@Mod(BelroNo.MOD_ID)
public class BelroNo {
    public static final String MOD_ID = "belrono";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PROTOCOL = "4";

    /** Keep showing a warning this many seconds AFTER its moment (tick tolerance). */
    private static final long GRACE = 10;

    /** One banner's settings and the moment it started. */
    private static final class Banner {
        final long startMillis = System.currentTimeMillis();
        final boolean countdown;
        final int secondsLeft;
        final int displaySeconds;
        final String title;
        final String message;
        final boolean sound;
        final int color; // -1 for restart countdowns, RGB otherwise
        final int icon;  // only used for custom announcements

        Banner(boolean countdown, int secondsLeft, int displaySeconds, String title, String message, boolean sound, int color, int icon) {
            this.countdown = countdown;
            this.secondsLeft = secondsLeft;
            this.displaySeconds = displaySeconds;
            this.title = title;
            this.message = message;
            this.sound = sound;
            this.color = color;
            this.icon = icon;
        }

        double elapsed() {
            return (System.currentTimeMillis() - startMillis) / 1000.0;
        }
    }

    /**
     * Keys are "restartEpochSecond:targetSeconds" or "restartEpochSecond:now". A successful add
     * means the warning has not fired yet.
     */
    private static final Set<String> FIRED = new HashSet<>();
    /** Last time each player used /announce, for the cooldown (ops skip it). */
    private static final Map<UUID, Long> LAST_ANNOUNCE = new HashMap<>();

    /** Players who replied to the handshake -> they have our jar. */
    private static final Set<UUID> MODDED = new HashSet<>();

    /** A one-off restart started by command or from the panel, no config change needed. */
    private static Instant manualRestart;

    /** The single on-screen banner; null when nothing is running. */
    private static Banner active;
    /** Boss bar shown to players WITHOUT the mod. */
    private static ServerBossEvent fallbackBar;

    public BelroNo(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, AnnouncerConfig.SPEC, "belrono.toml");
        // Client-only prefs live in their own file.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "belrono-client.toml");
        modBus.addListener(BelroNo::registerPayloads);
        NeoForge.EVENT_BUS.register(BelroNo.class);
        // Server-side brain of the in-game welcome menu.
        NeoForge.EVENT_BUS.register(WelcomeRules.class);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // optional(): clients without the mod may still join.
        PayloadRegistrar r = event.registrar(PROTOCOL).optional();
        r.playToClient(AnnouncePacket.TYPE, AnnouncePacket.STREAM_CODEC, AnnouncePacket::handle);
        r.playToServer(ClientAnnouncePacket.TYPE, ClientAnnouncePacket.STREAM_CODEC, ClientAnnouncePacket::handle);
        r.playToServer(ActionPacket.TYPE, ActionPacket.STREAM_CODEC, ActionPacket::handle);
        r.playBidirectional(ConfigPacket.TYPE, ConfigPacket.STREAM_CODEC, ConfigPacket::handle);
        r.playToClient(StatusPacket.TYPE, StatusPacket.STREAM_CODEC, StatusPacket::handle);
        r.playToServer(HelloPacket.TYPE, HelloPacket.STREAM_CODEC, HelloPacket::handle);
        r.playToClient(WelcomePacket.TYPE, WelcomePacket.STREAM_CODEC, WelcomePacket::handle);
        r.playToServer(RulesResponsePacket.TYPE, RulesResponsePacket.STREAM_CODEC, RulesResponsePacket::handle);
    }

    /* ------------------------------------------------------------------ */
    /* Schedule                                                            */
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        // Runs every 20th tick, which is once per second at the normal tick rate. GRACE and the
        // warning windows rely on this roughly one-second cadence.
        if (server.getTickCount() % 20 != 0) return; // once per second is plenty

        // Placed before the dedicated-server check so banners still expire and update on an
        // integrated server, where no schedule runs.
        tickBanner();

        if (!server.isDedicatedServer()) return;
        if (!AnnouncerConfig.SPEC.isLoaded()) return;

        try {
            ZonedDateTime now = ZonedDateTime.now(AnnouncerConfig.zone());
            for (ZonedDateTime restart : restartMoments(now)) check(server, now, restart);
            // Once the set passes 200 keys, the keys of restarts whose "now" window has closed are
            // dropped; keys still inside a window stay so their warnings do not fire again.
            if (FIRED.size() > 200) FIRED.removeIf(k -> // old keys are useless, keep memory tiny
                    Long.parseLong(k.substring(0, k.indexOf(':'))) + GRACE < now.toEpochSecond());
        } catch (Exception e) {
            LOGGER.warn("[BelroNo] Schedule check failed: {}", e.toString());
        }
    }

    /** Server stopped: drop all state so nothing stale carries over to the next start. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These fields are static and would otherwise carry over to the next server started in the
        // same JVM.
        active = null;
        fallbackBar = null;
        manualRestart = null;
        FIRED.clear();
        LAST_ANNOUNCE.clear();
        MODDED.clear();
    }

    /**
     * The restart moments to watch: the next occurrence of each configured time
     * of day plus any manual countdown. A configured time more than GRACE seconds
     * in the past moves to the next day; an expired manual countdown is cleared.
     */
    private static List<ZonedDateTime> restartMoments(ZonedDateTime now) {
        List<ZonedDateTime> list = new ArrayList<>();
        for (String s : AnnouncerConfig.RESTART_TIMES.get()) {
            LocalTime t = AnnouncerConfig.parseTime(s);
            if (t == null) continue;
            ZonedDateTime candidate = now.with(t);
            // A time passed by at most GRACE seconds stays on today's date, so the "now" warning
            // in check() can still fire. Only after that does it roll to tomorrow.
            if (candidate.isBefore(now.minusSeconds(GRACE))) candidate = candidate.plusDays(1);
            list.add(candidate);
        }
        if (manualRestart != null) {
            ZonedDateTime m = manualRestart.atZone(now.getZone());
            // Once a manual countdown is more than GRACE seconds in the past, its "now" window has
            // closed, so it is dropped for good.
            if (m.isBefore(now.minusSeconds(GRACE))) manualRestart = null;
            else list.add(m);
        }
        return list;
    }

    /** Fire any warning whose moment we just reached (once each). */
    private static void check(MinecraftServer server, ZonedDateTime now, ZonedDateTime restart) {
        // Whole seconds until the restart; 600.7 s gives 600. The value goes negative once the
        // moment has passed.
        long left = Duration.between(now, restart).getSeconds();

        for (Number n : AnnouncerConfig.WARNING_MINUTES.get()) {
            long target = n.longValue() * 60;
            // A warning fires while the time left is inside a GRACE-wide window ending at its
            // target. For a 10 minute warning, target is 600, so any check with 591 to 600 seconds
            // left qualifies. Because checks run once a second, one of those ten checks lands even
            // if a few are missed, and FIRED keeps the rest from repeating it.
            if (left <= target && left > target - GRACE) {
                // The key combines the restart's epoch second with the target, so each restart
                // moment gets its own set of warnings and a second restart at a different time
                // never blocks the first.
                String key = restart.toEpochSecond() + ":" + target;
                // Passes the real seconds left, not the target, so the countdown starts from the
                // correct value even if the check landed late in the window.
                if (FIRED.add(key)) announce(server, (int) left, false);
            }
        }

        // The "restarting now" banner fires while the restart is 0 to 9 seconds in the past. This
        // is the same GRACE window, counted after the moment instead of before it.
        if (left <= 0 && left > -GRACE) {
            if (FIRED.add(restart.toEpochSecond() + ":now")) announce(server, 0, true);
        }
    }

    /* ------------------------------------------------------------------ */
    /* Fire an announcement                                                */
    /* ------------------------------------------------------------------ */

    private static void announce(MinecraftServer server, int secondsLeft, boolean restartingNow) {
        broadcast(server, new Banner(
                true,
                secondsLeft,
                AnnouncerConfig.DISPLAY_SECONDS.get(),
                clip(AnnouncerConfig.TITLE.get(), 100),
                clip(restartingNow ? AnnouncerConfig.RESTARTING_MESSAGE.get() : AnnouncerConfig.MESSAGE.get(), 250),
                AnnouncerConfig.PLAY_SOUND.get(),
                -1,
                0
        ));
    }

    /* ------------------------------------------------------------------ */
    /* The single banner                                                   */
    /* ------------------------------------------------------------------ */

    /** Show a custom announcement (no countdown) to everybody. */
    private static void showCustom(MinecraftServer server, String title, String message,
                                   int seconds, int color, int icon, boolean sound) {
        broadcast(server, new Banner(false, 0, seconds, title, message, sound, color, icon));
    }

    /** Make {@code b} the one and only banner and push it to all players. */
    private static void broadcast(MinecraftServer server, Banner b) {
        // Removes every player from the previous boss bar before it is replaced, so nobody keeps
        // an orphaned bar.
        clearBanner(); // never two banners at once
        active = b;

        // The bar must exist before the player loop so that showFallback, called through sendTo,
        // can add players without the mod to it.
        fallbackBar = new ServerBossEvent(
                Component.literal(b.title),
                b.countdown ? BossEvent.BossBarColor.YELLOW : barColor(b.color),
                BossEvent.BossBarOverlay.PROGRESS
        );

        int withMod = 0;
        int without = 0;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (sendTo(p, b)) withMod++;
            else without++;
        }

        LOGGER.info("[BelroNo] \"{}\" shown to {} player(s) with the mod (overlay) "
                        + "and {} without it (boss bar + chat).",
                b.title, withMod, without);

        // The constructor sets only the title. This call gives the bar its countdown name, color
        // and progress right away, without waiting for the next second.
        tickBanner(); // set the boss bar's initial name and progress
    }

    /** Send the current banner to one player using whichever path he has. */
    private static boolean sendTo(ServerPlayer p, Banner b) {
        boolean modded = hasMod(p);
        double elapsed = b.elapsed();

        // Only the REMAINING display time is sent: a player joining mid-banner
        // must not get a fresh full-length picture.
        double displayLeft = b.displaySeconds - elapsed;
        // An expired banner sends nothing, but the player is still counted by which path he would
        // have used.
        if (displayLeft <= 0) return modded;

        if (modded) {
            PacketDistributor.sendToPlayer(p, new AnnouncePacket(
                    false,
                    b.countdown,
                    b.countdown ? (int) Math.round(b.secondsLeft - elapsed) : 0,
                    (int) Math.ceil(displayLeft),
                    b.title,
                    b.message,
                    b.sound && elapsed < 2,
                    b.color,
                    b.icon
            ));
        } else {
            showFallback(p, b, elapsed);
        }
        return modded;
    }

    /*
     * The boss bar alone is easy to miss, so players without the mod also get
     * a chat line. The chat line is only sent in the first two seconds of the
     * banner; later joiners get the boss bar only.
     */
    private static void showFallback(ServerPlayer p, Banner b, double elapsed) {
        // The b == active check means a player is only ever added to the current banner's bar.
        if (fallbackBar != null && b == active) fallbackBar.addPlayer(p);
        if (elapsed < 2 && chatFallbackEnabled()) {
            p.sendSystemMessage(chatLine(b));
        }
    }

    /** Config may predate this option -> read it defensively. */
    private static boolean chatFallbackEnabled() {
        try {
            return AnnouncerConfig.CHAT_FALLBACK.get();
        } catch (Exception e) {
            return true;
        }
    }

    /** The chat line shown to players without the mod. */
    private static Component chatLine(Banner b) {
        int rgb;
        String text;
        if (b.countdown) {
            int left = Math.max(0, b.secondsLeft);
            // The title turns red in the last minute and is orange before that.
            rgb = left <= 60 ? 0xFF5555 : 0xFFAA00;
            String time = left <= 0 ? "NOW" : TimeFormat.format(left);
            text = b.message.isEmpty() ? time : time + " - " + b.message;
        } else {
            // Keeps only the 24-bit RGB part of the banner color for the chat line.
            rgb = b.color & 0xFFFFFF;
            text = b.message;
        }
        MutableComponent line = Component.literal("[" + b.title + "] ")
                .withStyle(Style.EMPTY.withColor(rgb).withBold(true));
        return line.append(Component.literal(text).withStyle(ChatFormatting.WHITE));
    }

    /** True if the player's client has the mod; the singleplayer owner always counts. */
    static boolean hasMod(ServerPlayer p) {
        MinecraftServer s = p.getServer();
        // The singleplayer owner runs this same jar on the client, so he counts as modded without
        // a hello.
        if (s != null && s.isSingleplayerOwner(p.getGameProfile())) return true;
        return MODDED.contains(p.getUUID());
    }

    /*
     * Handshake. Only a client that HAS our jar sends a hello; from then on
     * that player gets the overlay picture instead of a boss bar.
     */

    /** The client has our mod installed, so it can drive our welcome scene. */
    public static void onHello(ServerPlayer p) {
        if (p == null) return;
        // add() returns false for a repeated hello, so the welcome screen and the banner swap
        // happen only once per login.
        boolean first = MODDED.add(p.getUUID());
        if (!first) return;

        LOGGER.info("[BelroNo] {} has the mod (overlay + menu).",
                p.getGameProfile().getName());

        // Give the player the welcome screen they can walk through.
        WelcomeRules.onModdedClientReady(p);

        // The late replacement: this player just gained the picture, remove him
        // from the boss bar.
        Banner b = active;
        if (b != null) {
            // The player leaves the boss bar before the overlay is sent, so he never sees both.
            if (fallbackBar != null) fallbackBar.removePlayer(p);
            sendTo(p, b);
        }
    }

    /** Once a second: maintain (or clear) whatever is on screen. */
    private static void tickBanner() {
        Banner b = active;
        if (b == null) return;

        double elapsed = b.elapsed();
        // The banner ends here for everyone: the bar is removed and active becomes null, so later
        // joiners get nothing.
        if (elapsed >= b.displaySeconds) {
            clearBanner();
            return;
        }

        if (fallbackBar != null) {
            if (b.countdown) {
                // Rounded and clamped at 0, so the name switches to "NOW" instead of showing
                // negative seconds.
                int left = (int) Math.max(0, Math.round(b.secondsLeft - elapsed));
                fallbackBar.setName(Component.literal(b.title + "  -  " + (left <= 0 ? "NOW" : TimeFormat.format(left))));
                fallbackBar.setColor(left <= 60 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
            } else {
                fallbackBar.setName(Component.literal(b.message.isEmpty() ? b.title : b.title + "  -  " + b.message));
            }
            // Progress drains from 1 to 0 over the display time. displaySeconds of 0 never reaches
            // this division, because the elapsed check above has already cleared the banner.
            fallbackBar.setProgress((float) Math.max(0, Math.min(1, 1 - elapsed / b.displaySeconds)));
        }
    }

    private static void clearBanner() {
        active = null;
        if (fallbackBar != null) {
            fallbackBar.removeAllPlayers();
            fallbackBar = null;
        }
    }

    /** Remove whatever is on screen, everywhere. */
    private static void hideForEveryone(MinecraftServer server) {
        clearBanner();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only modded clients need a hide packet. clearBanner has already removed the boss
            // bar, and chat lines that were sent stay in chat.
            if (hasMod(p)) PacketDistributor.sendToPlayer(p, AnnouncePacket.hidePacket());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Forgetting the player here means each new login needs a fresh hello before the
            // overlay is used.
            MODDED.remove(p.getUUID());
            if (fallbackBar != null) fallbackBar.removePlayer(p);
        }
    }

    /** A player joining mid-banner must see it too. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // If the hello has not arrived yet, this sends the boss bar path. onHello later swaps that
        // player over to the overlay.
        if (active != null && event.getEntity() instanceof ServerPlayer p) {
            sendTo(p, active);
        }
    }

    /** Snap a 24-bit RGB color to the nearest vanilla boss bar color (the fallback the players without the mod see). */
    private static BossEvent.BossBarColor barColor(int rgb) {
        BossEvent.BossBarColor[] names = {
                BossEvent.BossBarColor.RED, BossEvent.BossBarColor.YELLOW, BossEvent.BossBarColor.GREEN,
                BossEvent.BossBarColor.BLUE, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarColor.PINK,
                BossEvent.BossBarColor.WHITE
        };
        int[] refs = {
                0xE53935, 0xFFD600, 0x43A047, 0x1E88E5, 0x8E24AA, 0xF06292, 0xFFFFFF
        };
        // Only the low 24 bits are read; anything above them is ignored.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int bl = rgb & 0xFF;
        int best = 0;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < refs.length; i++) {
            long dr = r - ((refs[i] >> 16) & 0xFF);
            long dg = g - ((refs[i] >> 8) & 0xFF);
            long db = bl - (refs[i] & 0xFF);
            // Squared distance in RGB; the smallest wins, and on a tie the earlier entry is kept.
            // Example: the default 0x4FC3F7 is 6206 away from the blue reference, closer than any
            // other, so it maps to BLUE.
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return names[best];
    }

    /** Whether the player has at least this permission (OP) level. */
    public static boolean hasPermissionLevel(Player p, int level) {
        return p.hasPermissions(level);
    }

    static String clip(String s, int max) {
        // A null string becomes empty; longer strings are cut to max chars.
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    /* ------------------------------------------------------------------ */
    /* /announce                                                           */
    /* ------------------------------------------------------------------ */

    private static int announcePermission() {
        // Falls back to level 2 when the config value cannot be read.
        try {
            return AnnouncerConfig.ANNOUNCE_PERMISSION.get();
        } catch (Exception e) {
            return 2;
        }
    }

    private static int announceCooldown() {
        // Falls back to 15 seconds when the config value cannot be read.
        try {
            return AnnouncerConfig.ANNOUNCE_COOLDOWN.get();
        } catch (Exception e) {
            return 15;
        }
    }

    /* ------------------------------------------------------------------ */
    /* Client -> server management (the in-game panel)                     */
    /* ------------------------------------------------------------------ */

    /**
     * May this player announce at all, and did his cooldown run out?
     * Returns null when fine, otherwise one sentence saying why not.
     * OPs skip the cooldown.
     */
    private static String tryUseAnnounce(ServerPlayer p) {
        if (!p.hasPermissions(announcePermission())) {
            return "You are not allowed to make announcements on this server.";
        }
        // Level 2 and above skip the cooldown entirely and are never recorded in LAST_ANNOUNCE.
        if (!p.hasPermissions(2)) {
            long cooldownMs = announceCooldown() * 1000L;
            long now = System.currentTimeMillis();
            Long last = LAST_ANNOUNCE.get(p.getUUID());
            if (last != null && now - last < cooldownMs) {
                // Rounded up to whole seconds. Example: a 15000 ms cooldown with 3200 ms passed
                // leaves 11800 ms, so the message says 12 s.
                long wait = (cooldownMs - (now - last) + 999) / 1000;
                return "Please wait " + wait + " s before the next announcement.";
            }
            LAST_ANNOUNCE.put(p.getUUID(), now);
        }
        return null;
    }

    /** Announcement sent from the client menu. */
    public static void onClientAnnounce(ServerPlayer p, ClientAnnouncePacket c) {
        if (p == null || p.getServer() == null) return;

        String denied = tryUseAnnounce(p);
        if (denied != null) {
            status(p, denied, false);
            return;
        }

        String title = clip(c.title.trim(), 60);
        String message = clip(c.message.trim(), 200);
        if (title.isEmpty() && message.isEmpty()) {
            status(p, "There is nothing to announce.", false);
            return;
        }
        // An empty title falls back to the configured announce title.
        if (title.isEmpty()) {
            title = clip(AnnouncerConfig.ANNOUNCE_TITLE.get(), 60);
        }

        // Client values are bounded here: display time 3 to 120 s, icon 0 to 2, and color reduced
        // to 24-bit RGB.
        showCustom(p.getServer(), title, message,
                Mth.clamp(c.displaySeconds, 3, 120),
                c.color & 0xFFFFFF,
                Mth.clamp(c.icon, 0, 2),
                c.sound);

        LOGGER.info("[BelroNo] {} announced: {} | {}",
                p.getGameProfile().getName(), title, message);
        status(p, "Announcement sent to everybody.", true);
    }

    /** Short result line: a status packet for the panel, or chat without the mod. */
    private static void status(ServerPlayer p, String text, boolean ok) {
        if (hasMod(p)) {
            PacketDistributor.sendToPlayer(p, new StatusPacket(clip(text, 250), ok));
        } else {
            p.sendSystemMessage(Component.literal(text));
        }
    }

    /** A list in the panel text boxes: "10, 5, 1". */
    private static String joinNumbers(Iterable<? extends Number> numbers) {
        StringBuilder sb = new StringBuilder();
        for (Number n : numbers) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(n.intValue());
        }
        return sb.toString();
    }

    /** Current settings as the panel sees them -- always live config values. */
    private static void sendConfig(ServerPlayer p, String info, boolean ok) {
        PacketDistributor.sendToPlayer(p, new ConfigPacket(
                String.join(", ", AnnouncerConfig.RESTART_TIMES.get()),
                joinNumbers(AnnouncerConfig.WARNING_MINUTES.get()),
                AnnouncerConfig.TIME_ZONE.get(),
                AnnouncerConfig.DISPLAY_SECONDS.get(),
                AnnouncerConfig.PLAY_SOUND.get(),
                clip(AnnouncerConfig.TITLE.get(), 250),
                clip(AnnouncerConfig.MESSAGE.get(), 500),
                clip(AnnouncerConfig.RESTARTING_MESSAGE.get(), 500),
                nextRestartText(),
                clip(info, 250),
                ok));
    }

    /** Admin panel actions: 0 = send settings, 1 = start countdown, 2 = cancel countdown. */
    public static void onAction(ServerPlayer p, ActionPacket a) {
        if (p == null || p.getServer() == null) return;
        if (!p.hasPermissions(2)) {
            status(p, "Only OPs can use the server settings.", false);
            return;
        }
        MinecraftServer server = p.getServer();
        switch (a.action) {
            case ActionPacket.REQUEST_CONFIG -> sendConfig(p, "", true);
            case ActionPacket.START_COUNTDOWN -> {
                // Same 1 to 1440 minute range as the "in" command.
                int minutes = Mth.clamp(a.arg, 1, 1440);
                startManualCountdown(server, minutes);
                sendConfig(p, "Countdown started: " + minutes + " min.", true);
            }
            case ActionPacket.CANCEL_COUNTDOWN -> {
                cancelManualCountdown(server);
                sendConfig(p, "Countdown cancelled.", true);
            }
            default -> { /* unknown action -> ignore */ }
        }
    }

    /** Panel save button. */
    public static void onConfigSave(ServerPlayer p, ConfigPacket c) {
        if (p == null) return;
        if (!p.hasPermissions(2)) {
            status(p, "Only OPs can change the server settings.", false);
            return;
        }
        if (!AnnouncerConfig.SPEC.isLoaded()) {
            status(p, "The server config is not loaded yet.", false);
            return;
        }

        List<String> times = new ArrayList<>();
        // Commas, semicolons and whitespace all separate entries. A leading separator yields an
        // empty first part, which the isBlank check skips.
        for (String part : c.restartTimes.split("[,;\\s]+")) {
            if (part.isBlank()) continue;
            LocalTime t = AnnouncerConfig.parseTime(part);
            if (t == null) {
                status(p, "Not a valid time: \"" + part + "\" (use HH:MM, for example 04:00).", false);
                return;
            }
            // Stored as zero-padded HH:MM, so times that parse to the same hour and minute are
            // saved only once.
            String norm = String.format(java.util.Locale.ROOT, "%02d:%02d", t.getHour(), t.getMinute());
            if (!times.contains(norm)) times.add(norm);
        }

        List<Integer> minutes = new ArrayList<>();
        for (String part : c.warningMinutes.split("[,;\\s]+")) {
            if (part.isBlank()) continue;
            int m;
            try {
                m = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                status(p, "Not a number: \"" + part + "\" (warning minutes, for example 10, 5).", false);
                return;
            }
            if (m < 1 || m > 1440) {
                status(p, "Warning minutes must be between 1 and 1440.", false);
                return;
            }
            if (!minutes.contains(m)) minutes.add(m);
        }
        // Saved largest first: "1, 10, 5" becomes 10, 5, 1.
        minutes.sort(Comparator.reverseOrder());

        // All checks finish before the first set() below, so rejected input leaves the config
        // untouched.
        if (!AnnouncerConfig.validZone(c.timeZone)) {
            status(p, "Unknown time zone. Leave it empty or use e.g. Europe/Berlin.", false);
            return;
        }

        try {
            AnnouncerConfig.RESTART_TIMES.set(times);
            AnnouncerConfig.WARNING_MINUTES.set(minutes);
            AnnouncerConfig.TIME_ZONE.set(c.timeZone.trim());
            // The panel allows 3 to 300 seconds here, while client announcements are limited to 3
            // to 120.
            AnnouncerConfig.DISPLAY_SECONDS.set(Mth.clamp(c.displaySeconds, 3, 300));
            AnnouncerConfig.PLAY_SOUND.set(c.sound);
            AnnouncerConfig.TITLE.set(clip(c.title.trim(), 100));
            AnnouncerConfig.MESSAGE.set(clip(c.message.trim(), 250));
            AnnouncerConfig.RESTARTING_MESSAGE.set(clip(c.restartingMessage.trim(), 250));
            AnnouncerConfig.SPEC.save();
        } catch (Exception e) {
            LOGGER.warn("[BelroNo] Saving the config failed: {}", e.toString());
            status(p, "Saving failed: " + e.getMessage(), false);
            return;
        }

        LOGGER.info("[BelroNo] {} changed the restart announcement settings.",
                p.getGameProfile().getName());
        sendConfig(p, "Saved! Remember to use the same times in your server panel.", true);
    }

    /* ------------------------------------------------------------------ */
    /* Commands                                                            */
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("belrono")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("test")
                        .executes(ctx -> runTest(ctx.getSource(), 10))
                        .then(Commands.argument("minutes", IntegerArgumentType.integer(0, 1440))
                                .executes(ctx -> runTest(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "minutes")))
                        )
                )
                .then(Commands.literal("who")
                        .executes(ctx -> showWho(ctx.getSource()))
                )
                .then(Commands.literal("next")
                        .executes(ctx -> showNext(ctx.getSource()))
                )
                .then(Commands.literal("in")
                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                .executes(ctx -> startManual(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "minutes")))
                        )
                )
                .then(Commands.literal("cancel")
                        .executes(ctx -> cancelManual(ctx.getSource()))
                )
        );

        // Top-level, no "belrono" prefix. The configured permission level
        // gates the command; players also get a cooldown check inside.
        event.getDispatcher().register(Commands.literal("announce")
                .requires(src -> src.hasPermission(announcePermission()))
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> runAnnounce(ctx.getSource(), StringArgumentType.getString(ctx, "message")))
                )
        );
    }

    /** Public announcement. "Title | message" sets both; a single text becomes the message under the configured title. */
    private static int runAnnounce(CommandSourceStack src, String raw) {
        // The console has no player, so it skips both the permission check and the cooldown.
        ServerPlayer player = src.getPlayer();            // null = server console
        if (player != null) {
            String denied = tryUseAnnounce(player);
            if (denied != null) {
                src.sendFailure(Component.literal(denied));
                return 0;
            }
        }

        // A non-empty segment before '|' replaces the configured title.
        String title = "";
        String message = raw.trim();
        // Only the first '|' splits title from text. "Event | starts at 8 | bring food" gives the
        // title "Event" and the message "starts at 8 | bring food". "| hi" keeps the configured
        // title.
        int bar = message.indexOf('|');
        if (bar >= 0) {
            String t = message.substring(0, bar).trim();
            message = message.substring(bar + 1).trim();
            if (!t.isEmpty()) title = t;
        }
        // Clipped after the split, so the 60 and 200 limits apply to the final title and message.
        title = clip(title, 60);
        message = clip(message, 200);

        if (title.isEmpty() && message.isEmpty()) {
            src.sendFailure(Component.literal("Usage: /announce <text>   or   /announce <title> | <text>"));
            return 0;
        }
        if (title.isEmpty()) title = clip(AnnouncerConfig.ANNOUNCE_TITLE.get(), 60);

        // Command announcements always use icon 1.
        showCustom(src.getServer(), title, message,
                AnnouncerConfig.ANNOUNCE_SECONDS.get(),
                ColorUtil.parse(AnnouncerConfig.ANNOUNCE_COLOR.get(), 0x4FC3F7),
                1,
                AnnouncerConfig.PLAY_SOUND.get());
        LOGGER.info("[BelroNo] {} announced: {} | {}", src.getTextName(), title, message);
        src.sendSuccess(() -> Component.literal("Announcement sent."), false);
        return 1;
    }

    /** Shows the countdown picture to the command user only (10 minutes unless given). */
    private static int runTest(CommandSourceStack src, int minutes) {
        ServerPlayer p;
        try {
            p = src.getPlayerOrException();
        } catch (CommandSyntaxException e) {
            src.sendSystemMessage(Component.literal("Only a player can run the test."));
            return 0;
        }
        if (!hasMod(p)) {
            src.sendSystemMessage(Component.literal(
                    "The test needs the Pretty Announcer mod on YOUR game too (without it you only get the boss bar)."));
            return 0;
        }
        // A test of 0 minutes shows the restarting message with 0 seconds left.
        boolean now = minutes <= 0;
        // Sent straight to the caller and never made active, so nobody else sees it and no boss
        // bar is created.
        PacketDistributor.sendToPlayer(p, new AnnouncePacket(
                false,
                true,
                minutes * 60,
                AnnouncerConfig.DISPLAY_SECONDS.get(),
                clip(AnnouncerConfig.TITLE.get(), 100),
                clip(now ? AnnouncerConfig.RESTARTING_MESSAGE.get() : AnnouncerConfig.MESSAGE.get(), 250),
                AnnouncerConfig.PLAY_SOUND.get(),
                -1,
                0
        ));
        return 1;
    }

    /** Who has the picture and who only gets the boss bar. */
    private static int showWho(CommandSourceStack src) {
        List<String> with = new ArrayList<>();
        List<String> without = new ArrayList<>();
        for (ServerPlayer p : src.getServer().getPlayerList().getPlayers()) {
            if (hasMod(p)) with.add(p.getGameProfile().getName());
            else without.add(p.getGameProfile().getName());
        }
        src.sendSystemMessage(Component.literal("With Pretty Announcer (overlay + menu): "
                + (with.isEmpty() ? "-" : String.join(", ", with))));
        src.sendSystemMessage(Component.literal("Without it (boss bar + chat): "
                + (without.isEmpty() ? "-" : String.join(", ", without))));
        return 1;
    }

    /**
     * The next restart moment, taken from restartMoments() -- the same source the
     * warnings fire from -- so this line and the actual countdown agree.
     */
    private static String nextRestartText() {
        ZonedDateTime now = ZonedDateTime.now(AnnouncerConfig.zone());
        ZonedDateTime best = null;
        for (ZonedDateTime m : restartMoments(now)) {
            // Moments still within their GRACE window after passing are skipped, so only a future
            // moment is reported.
            if (!m.isBefore(now) && (best == null || m.isBefore(best))) best = m;
        }
        if (best == null) return "No restart time is set.";
        // Whole minutes, truncated: 90.5 minutes shows as "1 h 30 min".
        long mins = Duration.between(now, best).toMinutes();
        return String.format(java.util.Locale.ROOT,
                "Next restart: %s (in %d h %d min)",
                best.format(DateTimeFormatter.ofPattern("EEE HH:mm", java.util.Locale.ENGLISH)),
                mins / 60, mins % 60);
    }

    /** The next restart time and its warning minutes, sent to the command source. */
    private static int showNext(CommandSourceStack src) {
        String next = nextRestartText();
        // "No restart time is set." already ends the sentence, and there are no warnings to list.
        src.sendSystemMessage(Component.literal(next.endsWith(".") ? next : next + ". Warnings "
                + joinNumbers(AnnouncerConfig.WARNING_MINUTES.get()) + " minutes before."));
        return 1;
    }

    /**
     * A one-off countdown: restart in N minutes, without editing the config.
     * The picture is shown right away; later warnings come from the regular
     * schedule check.
     */
    private static void startManualCountdown(MinecraftServer server, int minutes) {
        // Replaces any earlier manual countdown; only one can exist at a time.
        manualRestart = Instant.now().plusSeconds(minutes * 60L);
        // The first picture is shown immediately with the full time, even when it matches no
        // configured warning.
        announce(server, minutes * 60, false);

        // The same dedupe key check() uses, so the automatic warnings do not
        // fire again for times this countdown just announced.
        long restartEpoch = manualRestart.getEpochSecond();
        for (Number n : AnnouncerConfig.WARNING_MINUTES.get()) {
            long target = n.longValue() * 60;
            // The same window test as check(), so this marks exactly the warnings check() would
            // fire now. Example: "in 10" with a 10 minute warning gives 600 <= 600 and 600 > 590,
            // so the key is marked and the regular check skips it.
            if (minutes * 60L <= target && minutes * 60L > target - GRACE) {
                FIRED.add(restartEpoch + ":" + target);
            }
        }
    }

    /** Drop a manual countdown and clear whatever it still shows on screen. */
    private static void cancelManualCountdown(MinecraftServer server) {
        manualRestart = null;
        // This clears whatever banner is showing, scheduled or custom, not just the manual
        // countdown.
        hideForEveryone(server);
    }

    /** /belrono in N -- starts a countdown for everybody. */
    private static int startManual(CommandSourceStack src, int minutes) {
        startManualCountdown(src.getServer(), minutes);
        src.sendSystemMessage(Component.literal("Restart countdown started: "
                + minutes + " min. (The restart itself must be done by your server panel.)"));
        return 1;
    }

    /** /belrono cancel -- remove the current countdown. */
    private static int cancelManual(CommandSourceStack src) {
        cancelManualCountdown(src.getServer());
        src.sendSystemMessage(Component.literal("Manual countdown cancelled."));
        return 1;
    }
}
