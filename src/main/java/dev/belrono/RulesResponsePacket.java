/*
 * Moves a player's reply to the rules prompt to the server. encode writes the seen version and
 * then the accept flag, and decode reads them back in that same order. handle passes the packet
 * and the sending server player to WelcomeRules.onResponse.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client's answer to the rules prompt: which version of the rules it saw and
 * whether the player accepted.
 */
public final class RulesResponsePacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RulesResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("belrono", "rules_response"));

    public static final StreamCodec<FriendlyByteBuf, RulesResponsePacket> STREAM_CODEC =
            CustomPacketPayload.codec(RulesResponsePacket::encode, RulesResponsePacket::decode);

    /** Which version of the text the player saw. */
    public final int rulesVersion;
    public final boolean accepted;

    public RulesResponsePacket(int rulesVersion, boolean accepted) {
        this.rulesVersion = rulesVersion;
        this.accepted = accepted;
    }

    @Override
    public CustomPacketPayload.Type<RulesResponsePacket> type() {
        return TYPE;
    }

    public static void encode(RulesResponsePacket p, FriendlyByteBuf buf) {
        // As a VarInt the version takes one byte for 0 to 127 and one more byte for each further
        // seven bits. For example, 3 takes one byte and 300 takes two.
        buf.writeVarInt(p.rulesVersion);
        buf.writeBoolean(p.accepted);
    }

    public static RulesResponsePacket decode(FriendlyByteBuf buf) {
        int version = buf.readVarInt();
        boolean accepted = buf.readBoolean();
        return new RulesResponsePacket(version, accepted);
    }

    public static void handle(RulesResponsePacket p, IPayloadContext ctx) {
        // Replies without a ServerPlayer sender are dropped.
        if (ctx.player() instanceof ServerPlayer sender) {
            WelcomeRules.onResponse(sender, p);
        }
    }
}
