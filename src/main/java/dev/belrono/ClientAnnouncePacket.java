/*
 * Carries an announcement composed in AnnouncerScreen from client to server: title, message,
 * display seconds, color, icon and sound flag. The wire order differs from AnnouncePacket's, so
 * each encode must stay paired with its own decode. handle forwards the packet to
 * BelroNo.onClientAnnounce only when the context player is a ServerPlayer. The payload holds no
 * sender, so the server's permission check works on the connection's player.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: an announcement created in the client GUI. The server
 * checks the sender's permission.
 */
public final class ClientAnnouncePacket implements CustomPacketPayload {

    public static final Type<ClientAnnouncePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrono", "client_announce"));
    public static final StreamCodec<FriendlyByteBuf, ClientAnnouncePacket> STREAM_CODEC = CustomPacketPayload.codec(
            ClientAnnouncePacket::encode,
            ClientAnnouncePacket::decode);

    public final String title;
    public final String message;
    public final int displaySeconds;
    public final int color;
    public final int icon;
    public final boolean sound;

    public ClientAnnouncePacket(String title, String message, int displaySeconds, int color, int icon, boolean sound) {
        this.title = title;
        this.message = message;
        this.displaySeconds = displaySeconds;
        this.color = color;
        this.icon = icon;
        this.sound = sound;
    }

    @Override
    public Type<ClientAnnouncePacket> type() {
        return TYPE;
    }

    public static void encode(ClientAnnouncePacket p, FriendlyByteBuf buf) {
        // These limits must match decode's readUtf calls; the screen's 60- and 200-character caps
        // on its boxes stay well within them.
        buf.writeUtf(p.title, 256);
        buf.writeUtf(p.message, 512);
        buf.writeInt(p.displaySeconds);
        buf.writeInt(p.color);
        // Sent as one signed byte, so icon round-trips only within -128..127; the screen sends 0
        // to 2.
        buf.writeByte(p.icon);
        buf.writeBoolean(p.sound);
    }

    public static ClientAnnouncePacket decode(FriendlyByteBuf buf) {
        String title = buf.readUtf(256);
        String message = buf.readUtf(512);
        // displaySeconds arrives exactly as the client sent it; the screen's slider range of 3 to
        // 60 does not bind a client that builds this packet some other way.
        int seconds = buf.readInt();
        int color = buf.readInt();
        int icon = buf.readByte();
        boolean sound = buf.readBoolean();
        return new ClientAnnouncePacket(title, message, seconds, color, icon, sound);
    }

    public static void handle(ClientAnnouncePacket p, IPayloadContext ctx) {
        // Packets without a server-side player are dropped without a reply.
        if (ctx.player() instanceof ServerPlayer sender) {
            BelroNo.onClientAnnounce(sender, p);
        }
    }
}
