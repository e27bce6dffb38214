/*
 * Serializes the editor's schedule, announcement and status fields into one payload type that
 * travels both ways, and handle picks the route from the connection flow: a serverbound packet
 * from a server player goes to BelroNo.onConfigSave, and a clientbound one goes to
 * ClientHooks.onConfig. encode and decode walk the same eleven fields in the same order with the
 * same length caps, because the buffer holds raw values with no names. Adding, removing or
 * reordering a field means changing both methods and the constructor call in decode together.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The settings exchange for the in-game editor.
 * <p>
 * Two directions, one packet:
 * <ul>
 *   <li>Server -> client: the current settings plus a status line.</li>
 *   <li>Client -> server: the settings to save.</li>
 * </ul>
 */
public final class ConfigPacket implements CustomPacketPayload {

    /**
     * The id belrono:config must be registered the same way on both sides.
     */
    public static final CustomPacketPayload.Type<ConfigPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("belrono", "config"));

    public static final StreamCodec<FriendlyByteBuf, ConfigPacket> STREAM_CODEC =
            CustomPacketPayload.codec(ConfigPacket::encode, ConfigPacket::decode);

    // Schedule + the announcement settings.
    public final String restartTimes;
    public final String warningMinutes;
    public final String timeZone;
    public final int displaySeconds;
    public final boolean sound;
    public final String title;
    public final String message;
    public final String restartingMessage;
    // Status line for the editor.
    public final String next;
    public final String info;
    public final boolean ok;

    public ConfigPacket(String restartTimes, String warningMinutes, String timeZone,
            int displaySeconds, boolean sound, String title, String message,
            String restartingMessage, String next, String info, boolean ok) {
        this.restartTimes = restartTimes;
        this.warningMinutes = warningMinutes;
        this.timeZone = timeZone;
        this.displaySeconds = displaySeconds;
        this.sound = sound;
        this.title = title;
        this.message = message;
        this.restartingMessage = restartingMessage;
        this.next = next;
        this.info = info;
        this.ok = ok;
    }

    @Override
    public CustomPacketPayload.Type<ConfigPacket> type() {
        return TYPE;
    }

    public static void encode(ConfigPacket p, FriendlyByteBuf buf) {
        // Each string is written with a character cap: 512 for the schedule and messages, 128 for
        // the zone, and 256 for title, next and info. A value longer than its cap makes the write
        // fail, so the sender has to keep each field within these sizes.
        buf.writeUtf(p.restartTimes, 512);
        buf.writeUtf(p.warningMinutes, 512);
        buf.writeUtf(p.timeZone, 128);
        // This is a fixed four-byte int with no range check, so zero or negative display times
        // pass through unchanged for the receiver to deal with.
        buf.writeInt(p.displaySeconds);
        buf.writeBoolean(p.sound);
        buf.writeUtf(p.title, 256);
        buf.writeUtf(p.message, 512);
        buf.writeUtf(p.restartingMessage, 512);
        buf.writeUtf(p.next, 256);
        buf.writeUtf(p.info, 256);
        buf.writeBoolean(p.ok);
    }

    public static ConfigPacket decode(FriendlyByteBuf buf) {
        // Each read cap must be at least the matching write cap in encode, because a smaller one
        // would reject a string the other side was allowed to send.
        String restartTimes = buf.readUtf(512);
        String warningMinutes = buf.readUtf(512);
        String timeZone = buf.readUtf(128);
        int displaySeconds = buf.readInt();
        boolean sound = buf.readBoolean();
        String title = buf.readUtf(256);
        String message = buf.readUtf(512);
        String restartingMessage = buf.readUtf(512);
        String next = buf.readUtf(256);
        String info = buf.readUtf(256);
        boolean ok = buf.readBoolean();
        return new ConfigPacket(restartTimes, warningMinutes, timeZone, displaySeconds, sound,
                title, message, restartingMessage, next, info, ok);
    }

    // Direction-aware handling: the server handles the save; the client receives the
    // settings.
    public static void handle(ConfigPacket p, IPayloadContext ctx) {
        // A serverbound packet whose sender is not a ServerPlayer falls through without effect.
        if (ctx.flow().isServerbound()) {
            if (ctx.player() instanceof ServerPlayer sender) {
                BelroNo.onConfigSave(sender, p);
            }
        } else {
            ClientHooks.onConfig(p);
        }
    }
}
