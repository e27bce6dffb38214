/*
 * Carries a client request to the server as an action code plus one integer argument, written as
 * one byte followed by a four-byte int. The codec built from encode and decode reads the fields
 * back in the order they are written. On receipt, handle passes the packet to BelroNo.onAction
 * only when the context player is a ServerPlayer, so the sender comes from the connection and not
 * from the payload.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server. Actions the server performs for the sender. */
public final class ActionPacket implements CustomPacketPayload {

    /** Request the server to send a ConfigPacket back. */
    public static final int REQUEST_CONFIG = 0;
    /** Start a restart countdown, {@code arg} is its length. */
    public static final int START_COUNTDOWN = 1;
    /** Cancel the running countdown. */
    public static final int CANCEL_COUNTDOWN = 2;

    public static final Type<ActionPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrono", "action"));
    public static final StreamCodec<FriendlyByteBuf, ActionPacket> STREAM_CODEC = CustomPacketPayload.codec(
            ActionPacket::encode,
            ActionPacket::decode);

    public final int action;
    /**
     * START_COUNTDOWN documents this as the countdown length; the other two actions don't describe
     * a use for it.
     */
    public final int arg;

    public ActionPacket(int action, int arg) {
        this.action = action;
        this.arg = arg;
    }

    @Override
    public Type<ActionPacket> type() {
        return TYPE;
    }

    public static void encode(ActionPacket p, FriendlyByteBuf buf) {
        // Only one byte goes on the wire and readByte sign-extends it, so codes round-trip only
        // within -128..127; a value of 200 would decode as -56.
        buf.writeByte(p.action);
        buf.writeInt(p.arg);
    }

    public static ActionPacket decode(FriendlyByteBuf buf) {
        int action = buf.readByte();
        int arg = buf.readInt();
        return new ActionPacket(action, arg);
    }

    public static void handle(ActionPacket p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sender) {
            BelroNo.onAction(sender, p);
        }
    }
}
