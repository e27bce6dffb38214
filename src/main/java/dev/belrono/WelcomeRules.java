/*
 * Gates players behind accepting the server rules, keyed to a configured rules version stored per
 * player in RulesData. On login, or when a modded client reports it is ready, a player who has not
 * accepted gets either a screen packet or chat lines whose buttons run /rules accept and /rules
 * decline, and both paths end in accept or decline. While isRestricted holds, the event handlers
 * cancel block, item, entity, attack, chat, command and incoming-damage events, with a hint
 * throttled through the shared LAST_HINT map. Every entry point checks enabled() first, so nothing
 * happens until the config has loaded.
 */
package dev.belrono;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Welcome message, rules and acceptance - everything about it except the storage (see {@link RulesData}).
 *
 * A player who runs the mod gets the welcome screen; accepting stores the rules version,
 * declining disconnects them when {@code require-accept} is on. Until they accept,
 * {@link #isRestricted} stops their actions in the handlers below.
 *
 * A player who does NOT have the mod gets the rules as chat instead, with clickable
 * accept/decline buttons.
 */
public final class WelcomeRules {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** At most one "please accept the rules" hint per player this often. */
    private static final long HINT_COOLDOWN_MS = 2_000L;

    /**
     * Holds, per player UUID, the System.currentTimeMillis() time of the last hint that block
     * showed. Entries are dropped on accept and logout, and the whole map is cleared when the
     * server stops.
     */
    private static final Map<UUID, Long> LAST_HINT = new HashMap<>();

    private WelcomeRules() {
    }

    /**
     * Any exception while reading the config, or a spec that has not loaded yet, counts as
     * disabled. That turns every handler that checks this into a no-op instead of a failure.
     */
    private static boolean enabled() {
        try {
            return AnnouncerConfig.SPEC.isLoaded() && AnnouncerConfig.WELCOME_ENABLED.get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Has no guard of its own; every caller here reaches it only after enabled() has returned
     * true.
     */
    private static int rulesVersion() {
        return AnnouncerConfig.RULES_VERSION.get();
    }

    /** The owner of a singleplayer/LAN world is never asked to accept anything. */
    private static boolean isOwner(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // A player with no server attached is not treated as the owner.
        return server != null && server.isSingleplayerOwner(player.getGameProfile());
    }

    private static boolean hasAccepted(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }
        // Uses >= so that only a stored version below the configured one forces another prompt.
        // For example, a stored 3 passes while the config says 3 and fails once it is raised to 4.
        // A missing server counts as not accepted.
        return RulesData.get(server).acceptedVersion(player.getUUID()) >= rulesVersion();
    }

    private static String fill(String template, ServerPlayer player) {
        // A null template gives an empty string, and every %player% becomes the profile name, so
        // "Welcome %player%" for a player named Alex becomes "Welcome Alex".
        return template == null ? "" : template.replace("%player%", player.getGameProfile().getName());
    }

    private static int color() {
        return ColorUtil.parse(AnnouncerConfig.WELCOME_COLOR.get(), 0x3DDC84);
    }

    /**
     * Null and blank entries are skipped before the cap is checked, so they do not use up any of
     * the WelcomePacket.MAX_RULES slots. Each kept rule is trimmed and then clipped to 300
     * characters, and the chat and screen versions share this list.
     */
    private static List<String> rules() {
        List<String> out = new ArrayList<>();
        for (String raw : AnnouncerConfig.RULES.get()) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            if (out.size() >= WelcomePacket.MAX_RULES) {
                break;
            }
            out.add(BelroNo.clip(raw.trim(), 300));
        }
        return out;
    }

    // ------------------------------------------------------------------- restriction

    /** Until the rules are accepted, this player gets to do nothing but read them. */
    static boolean isRestricted(Player player) {
        // A non-server player, or a disabled feature, is never restricted.
        if (!(player instanceof ServerPlayer sp) || !enabled()) {
            return false;
        }
        // Both require-accept and restrict-until-accepted must be on before anything is blocked.
        if (!AnnouncerConfig.REQUIRE_ACCEPT.get() || !AnnouncerConfig.RESTRICT_UNTIL_ACCEPTED.get()) {
            return false;
        }
        // The world owner and anyone with permission level 2 or higher skip the acceptance check
        // entirely.
        if (isOwner(sp) || sp.hasPermissions(2)) {
            return false;
        }
        return !hasAccepted(sp);
    }

    // ------------------------------------------------------------------- delivering the message

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!enabled() || isOwner(player)) {
            return;
        }

        // A client with the mod is handled by onModdedClientReady instead.
        if (player.connection.hasChannel(WelcomePacket.TYPE)) {
            return;
        }

        // A player who has accepted gets only the optional welcome-back line, and everyone else
        // gets the full chat rules.
        if (hasAccepted(player)) {
            if (AnnouncerConfig.WELCOME_BACK.get()) {
                player.sendSystemMessage(Component.literal(fill(AnnouncerConfig.WELCOME_BACK_MESSAGE.get(), player))
                        .withStyle(Style.EMPTY.withColor(color())));
            }
        } else {
            sendChat(player);
        }
    }

    /** Called once a player that runs the mod is ready to receive the screen. */
    static void onModdedClientReady(ServerPlayer player) {
        // This is the modded counterpart of onLogin. The welcome-back text goes out as an
        // AnnouncePacket, clipped to 100 characters, instead of as a chat line.
        if (!enabled() || isOwner(player)) {
            return;
        }
        if (!hasAccepted(player)) {
            sendScreen(player, false);
        } else if (AnnouncerConfig.WELCOME_BACK.get()) {
            PacketDistributor.sendToPlayer(player, new AnnouncePacket(
                    false, false, 0, 6,
                    BelroNo.clip(fill(AnnouncerConfig.WELCOME_BACK_MESSAGE.get(), player), 100),
                    "", false, color(), 1));
        }
    }

    /**
     * The title is clipped to 100 characters and the message to 500. The alreadyAccepted flag is
     * true only when showRules reopens the screen for a player who has accepted or owns the world.
     */
    private static void sendScreen(ServerPlayer player, boolean alreadyAccepted) {
        PacketDistributor.sendToPlayer(player, new WelcomePacket(
                BelroNo.clip(fill(AnnouncerConfig.WELCOME_TITLE.get(), player), 100),
                BelroNo.clip(fill(AnnouncerConfig.WELCOME_MESSAGE.get(), player), 500),
                rules(),
                rulesVersion(),
                AnnouncerConfig.REQUIRE_ACCEPT.get(),
                alreadyAccepted,
                AnnouncerConfig.MIN_READ_SECONDS.get(),
                color()));
    }

    /** The plain-text version for a player without the mod. */
    private static void sendChat(ServerPlayer player) {
        int rgb = color();

        player.sendSystemMessage(Component.literal(fill(AnnouncerConfig.WELCOME_TITLE.get(), player))
                .withStyle(Style.EMPTY.withColor(rgb).withBold(true)));

        // A blank welcome message is left out, while the title line is always sent.
        String message = fill(AnnouncerConfig.WELCOME_MESSAGE.get(), player);
        if (!message.isBlank()) {
            player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GRAY));
        }

        List<String> rules = rules();
        if (!rules.isEmpty()) {
            player.sendSystemMessage(Component.literal("Server rules:").withStyle(Style.EMPTY.withColor(rgb)));
            // Rules are numbered from 1, so the first line reads " 1. " in the welcome colour
            // followed by the rule in white.
            for (int i = 0; i < rules.size(); i++) {
                player.sendSystemMessage(Component.literal(" " + (i + 1) + ". ")
                        .withStyle(Style.EMPTY.withColor(rgb))
                        .append(Component.literal(rules.get(i)).withStyle(ChatFormatting.WHITE)));
            }
        }

        // A player who has accepted sees the rules again without any buttons, which is what /rules
        // shows them.
        if (hasAccepted(player)) {
            return;
        }

        MutableComponent choices;
        // With require-accept on there are accept and decline buttons. Otherwise a single OK
        // button still runs /rules accept, so acceptance is recorded either way.
        if (AnnouncerConfig.REQUIRE_ACCEPT.get()) {
            choices = chatButton("[I accept the rules]", "/rules accept", ChatFormatting.GREEN,
                            "I have read and understood the rules and I accept them.")
                    .append(Component.literal("   "))
                    .append(chatButton("[Decline]", "/rules decline", ChatFormatting.RED,
                            "You will be disconnected from the server."))
                    .append(Component.literal("   (or type /rules accept)").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            choices = chatButton("[OK]", "/rules accept", ChatFormatting.GREEN, "Got it!");
        }
        player.sendSystemMessage(choices);
    }

    private static MutableComponent chatButton(String text, String command, ChatFormatting colour, String hover) {
        // Clicking runs the command as the player, and hovering shows the explanation text.
        return Component.literal(text).withStyle(Style.EMPTY.applyFormat(colour).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(hover))));
    }

    // ------------------------------------------------------------------- accept / decline

    static void onResponse(ServerPlayer player, RulesResponsePacket r) {
        // Handles the reply packet from the modded screen. A decline is acted on whatever rules
        // version it carries.
        if (!enabled()) {
            return;
        }
        if (r.accepted) {
            // For example, if the screen opened at version 3 and the config now says 4, nothing is
            // stored and the version 4 screen is sent instead.
            if (r.rulesVersion != rulesVersion()) {
                // The rules changed while the screen was open - show the new ones instead.
                sendScreen(player, false);
                return;
            }
            accept(player);
        } else {
            decline(player);
        }
    }

    private static void accept(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        // Stores the UUID, the current name and the current version, then forgets the hint
        // timestamp because the player no longer needs it.
        RulesData.get(server).accept(player.getUUID(), player.getGameProfile().getName(), rulesVersion());
        LAST_HINT.remove(player.getUUID());

        LOGGER.info("[BelroNo] {} accepted the server rules (version {}).",
                player.getGameProfile().getName(), rulesVersion());

        // The thank-you wording applies only when acceptance is required; otherwise the player
        // just gets "Have fun!".
        player.sendSystemMessage(Component.literal(
                        AnnouncerConfig.REQUIRE_ACCEPT.get() ? "Thank you for accepting the server rules. Have fun!" : "Have fun!")
                .withStyle(Style.EMPTY.withColor(color())));
    }

    private static void decline(ServerPlayer player) {
        // Disconnects only when require-accept is on and the player is not the world owner.
        if (AnnouncerConfig.REQUIRE_ACCEPT.get() && !isOwner(player)) {
            LOGGER.info("[BelroNo] {} declined the server rules and was disconnected.",
                    player.getGameProfile().getName());
            player.connection.disconnect(Component.literal(AnnouncerConfig.DECLINE_KICK_MESSAGE.get()));
        }
        // Without require-accept, or for the world owner, there is nothing to do.
    }

    // ------------------------------------------------------------------- enforcement

    private static void block(Player player, net.neoforged.bus.api.ICancellableEvent event) {
        if (!isRestricted(player)) {
            return;
        }
        // The event is cancelled on every call, and only the hint is throttled.
        event.setCanceled(true);

        long now = System.currentTimeMillis();
        Long last = LAST_HINT.get(player.getUUID());
        // The gap must be more than 2000 ms. With events at 0, 1500 and 2100 ms, hints appear at 0
        // and 2100 but not at 1500. The true argument puts the hint above the hotbar rather than
        // in chat.
        if (last == null || now - last > HINT_COOLDOWN_MS) {
            LAST_HINT.put(player.getUUID(), now);
            player.displayClientMessage(
                    Component.literal("Please accept the server rules first: /rules").withStyle(ChatFormatting.YELLOW),
                    true);
        }
    }

    @SubscribeEvent
    public static void onBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        block(event.getPlayer(), event);
    }

    @SubscribeEvent
    public static void onPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        // The placing entity need not be a player, and other entities are never checked.
        if (event.getEntity() instanceof Player player) {
            block(player, event);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        block(event.getEntity(), event);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        block(event.getEntity(), event);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        block(event.getEntity(), event);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        block(event.getEntity(), event);
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        block(event.getEntity(), event);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        block(event.getEntity(), event);
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        block(event.getPlayer(), event);
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // A null player means the command came from a non-player source such as the console, which
        // is never restricted.
        ServerPlayer player = event.getParseResults().getContext().getSource().getPlayer();
        if (player == null) {
            return;  // not run by a player
        }
        // The raw typed input is used, with a leading slash removed if it has one.
        String cmd = event.getParseResults().getReader().getString().trim();
        if (cmd.startsWith("/")) {
            cmd = cmd.substring(1);
        }
        // The rules command has to keep working, or a restricted player could never accept or decline.
        if (cmd.equals("rules") || cmd.startsWith("rules ")) {
            return;
        }
        block(player, event);
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Cancels incoming damage with no hint, because taking damage is not something the player
        // did.
        if (event.getEntity() instanceof Player player && isRestricted(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Frees the hint entry so the map does not keep players who have left.
        LAST_HINT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // Clears every hint entry, since it is a static map and could otherwise carry entries from
        // one server run into the next in the same process.
        LAST_HINT.clear();
    }

    // ------------------------------------------------------------------- commands

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare /rules, accept and decline branches are open to every source, and reset needs
        // permission level 2 and takes a player selector.
        event.getDispatcher().register(Commands.literal("rules")
                .executes(ctx -> showRules(ctx.getSource()))
                .then(Commands.literal("accept").executes(ctx -> acceptCommand(ctx.getSource())))
                .then(Commands.literal("decline").executes(ctx -> declineCommand(ctx.getSource())))
                .then(Commands.literal("reset")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> resetCommand(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"))))));
    }

    /**
     * A non-player source gets a failure message and null, and each caller then returns 0.
     */
    private static ServerPlayer playerOrNull(CommandSourceStack src) {
        try {
            return src.getPlayerOrException();
        } catch (CommandSyntaxException e) {
            src.sendFailure(Component.literal("Only a player can use this command."));
            return null;
        }
    }

    private static int showRules(CommandSourceStack src) {
        ServerPlayer player = playerOrNull(src);
        if (player == null) {
            return 0;
        }
        if (!enabled()) {
            src.sendFailure(Component.literal("The welcome message and rules are turned off on this server."));
            return 0;
        }
        // A player with the mod gets the screen, marked as accepted when they have accepted or own
        // the world, and others get the chat version.
        if (BelroNo.hasMod(player)) {
            sendScreen(player, hasAccepted(player) || isOwner(player));
        } else {
            sendChat(player);
        }
        return 1;
    }

    private static int acceptCommand(CommandSourceStack src) {
        ServerPlayer player = playerOrNull(src);
        if (player == null) {
            return 0;
        }
        if (!enabled()) {
            src.sendFailure(Component.literal("The welcome message and rules are turned off on this server."));
            return 0;
        }
        // A player who has already accepted gets a confirmation and a result of 1, with nothing
        // stored again.
        if (hasAccepted(player)) {
            src.sendSystemMessage(Component.literal("You have already accepted the current server rules."));
            return 1;
        }
        accept(player);
        return 1;
    }

    private static int declineCommand(CommandSourceStack src) {
        ServerPlayer player = playerOrNull(src);
        if (player == null) {
            return 0;
        }
        // Declining is refused when the feature is off or acceptance is optional, because decline
        // would do nothing then.
        if (!enabled() || !AnnouncerConfig.REQUIRE_ACCEPT.get()) {
            src.sendFailure(Component.literal("There is nothing to decline on this server."));
            return 0;
        }
        // Checked here so that the owner gets a message, since decline would otherwise return
        // silently.
        if (isOwner(player)) {
            src.sendFailure(Component.literal("You own this world - you can't be kicked from it."));
            return 0;
        }
        decline(player);
        return 1;
    }

    /**
     * Clears each target's stored acceptance and prompts them again right away, except the world
     * owner or when the feature is off. The count and the return value still include every target.
     */
    private static int resetCommand(CommandSourceStack src, java.util.Collection<ServerPlayer> targets) {
        RulesData data = RulesData.get(src.getServer());
        for (ServerPlayer player : targets) {
            data.reset(player.getUUID());
            if (enabled() && !isOwner(player)) {
                if (BelroNo.hasMod(player)) {
                    sendScreen(player, false);
                } else {
                    sendChat(player);
                }
            }
        }
        src.sendSuccess(() -> Component.literal(targets.size() + " player(s) have to accept the rules again."), true);
        return targets.size();
    }
}
