/*
 * Describes one change to the client's announcement overlay: the hide and countdown flags, two
 * second counts, the text and the style values. encode and decode must keep the same field order
 * and string limits, because the codec reads the fields by position. handle passes the decoded
 * packet straight to ClientOverlay.accept. AnnouncerScreen also builds one locally for its
 * preview, with no network trip.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client: everything needed to draw the announcement overlay.
 */
public final class AnnouncePacket implements CustomPacketPayload {

    public static final Type<AnnouncePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrono", "announce"));
    public static final StreamCodec<FriendlyByteBuf, AnnouncePacket> STREAM_CODEC = CustomPacketPayload.codec(
            AnnouncePacket::encode,
            AnnouncePacket::decode);

    /** When true, the client removes the current overlay. */
    public final boolean hide;
    public final boolean countdown;
    public final int secondsLeft;
    /** Fixed display time for a one-shot announcement. */
    public final int displaySeconds;
    public final String title;
    public final String message;
    public final boolean sound;
    public final int color;
    public final int icon;

    public AnnouncePacket(boolean hide, boolean countdown, int secondsLeft, int displaySeconds,
            String title, String message, boolean sound, int color, int icon) {
        this.hide = hide;
        this.countdown = countdown;
        this.secondsLeft = secondsLeft;
        this.displaySeconds = displaySeconds;
        this.title = title;
        this.message = message;
        this.sound = sound;
        this.color = color;
        this.icon = icon;
    }

    /** Packet that tells the client to remove the overlay immediately. */
    public static AnnouncePacket hidePacket() {
        // Only hide matters here; the other fields hold neutral values: empty strings, opaque
        // white (alpha 0xFF) and icon 0.
        return new AnnouncePacket(true, false, 0, 0, "", "", false, 0xFFFFFFFF, 0);
    }

    @Override
    public Type<AnnouncePacket> type() {
        return TYPE;
    }

    public static void encode(AnnouncePacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.hide);
        buf.writeBoolean(p.countdown);
        buf.writeInt(p.secondsLeft);
        buf.writeInt(p.displaySeconds);
        // The 256- and 512-character limits must match the readUtf calls in decode; writeUtf
        // rejects a longer string instead of truncating it.
        buf.writeUtf(p.title, 256);
        buf.writeUtf(p.message, 512);
        buf.writeBoolean(p.sound);
        // All 32 bits of color are sent, alpha byte included, unlike icon, which is cut to one
        // byte.
        buf.writeInt(p.color);
        buf.writeByte(p.icon);
    }

    public static AnnouncePacket decode(FriendlyByteBuf buf) {
        boolean hide = buf.readBoolean();
        boolean countdown = buf.readBoolean();
        int secondsLeft = buf.readInt();
        int displaySeconds = buf.readInt();
        String title = buf.readUtf(256);
        String message = buf.readUtf(512);
        boolean sound = buf.readBoolean();
        int color = buf.readInt();
        // readByte is signed, so icon round-trips only within -128..127; the composer screen only
        // produces 0 to 2.
        int icon = buf.readByte();
        return new AnnouncePacket(hide, countdown, secondsLeft, displaySeconds, title, message,
                sound, color, icon);
    }

    public static void handle(AnnouncePacket p, IPayloadContext ctx) {
        // No player check here, unlike the client-to-server packets; the payload goes to the
        // overlay exactly as decoded.
        ClientOverlay.accept(p);
    }
}
