/*
 * Carries one short status line and a success flag from the server to the client. STREAM_CODEC
 * ties encode and decode together, and handle passes the decoded values to ClientHooks.onStatus.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A short success/error message for the client. */
public final class StatusPacket implements CustomPacketPayload {
    public static final Type<StatusPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("belrono", "status"));
    public static final StreamCodec<FriendlyByteBuf, StatusPacket> STREAM_CODEC =
            CustomPacketPayload.codec(StatusPacket::encode, StatusPacket::decode);

    public final String text;
    public final boolean ok;

    public StatusPacket(String text, boolean ok) {
        this.text = text;
        this.ok = ok;
    }

    @Override
    public Type<StatusPacket> type() {
        return TYPE;
    }

    public static void encode(StatusPacket p, FriendlyByteBuf buf) {
        // Text is capped at 256 characters by writeUtf; decode must read the fields in this same
        // order with the same limit.
        buf.writeUtf(p.text, 256);
        buf.writeBoolean(p.ok);
    }

    public static StatusPacket decode(FriendlyByteBuf buf) {
        String text = buf.readUtf(256);
        boolean ok = buf.readBoolean();
        return new StatusPacket(text, ok);
    }

    /**
     * The context is not used; the packet's values are handed on unchanged.
     */
    public static void handle(StatusPacket p, IPayloadContext ctx) {
        ClientHooks.onStatus(p.text, p.ok);
    }
}
