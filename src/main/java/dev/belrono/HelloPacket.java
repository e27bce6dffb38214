/*
 * Signals from the client that the mod is present. The payload carries no fields, only a one-byte
 * version that encode writes and decode reads back and discards. On arrival the sending server
 * player is passed to BelroNo.onHello.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client announces "BelroNo is installed here"; the server hands it to
 * {@link BelroNo#onHello}.
 */
public final class HelloPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<HelloPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("belrono", "hello"));

    public static final StreamCodec<FriendlyByteBuf, HelloPacket> STREAM_CODEC =
            CustomPacketPayload.codec(HelloPacket::encode, HelloPacket::decode);

    private static final int VERSION = 1;

    @Override
    public CustomPacketPayload.Type<HelloPacket> type() {
        return TYPE;
    }

    public static void encode(HelloPacket p, FriendlyByteBuf buf) {
        // writeByte sends only the low eight bits, so VERSION has to fit in one byte to arrive
        // intact.
        buf.writeByte(VERSION);
    }

    public static HelloPacket decode(FriendlyByteBuf buf) {
        buf.readByte(); // protocol version, currently not checked
        return new HelloPacket();
    }

    public static void handle(HelloPacket p, IPayloadContext ctx) {
        // Any sender other than a ServerPlayer is ignored.
        if (ctx.player() instanceof ServerPlayer sender) {
            BelroNo.onHello(sender);
        }
    }
}
