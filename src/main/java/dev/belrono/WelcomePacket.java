/*
 * Carries a welcome title, message, rule lines and acceptance settings from the server to the
 * client. encode and decode, bound through STREAM_CODEC, write and read the fields in one fixed
 * order, and handle passes the whole packet to ClientHooks.onWelcome.
 */
package dev.belrono;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Welcome message and rules sent to the client. */
public final class WelcomePacket implements CustomPacketPayload {
    public static final Type<WelcomePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("belrono", "welcome"));
    public static final StreamCodec<FriendlyByteBuf, WelcomePacket> STREAM_CODEC =
            CustomPacketPayload.codec(WelcomePacket::encode, WelcomePacket::decode);

    /** Most rule lines written to or read from one packet. */
    public static final int MAX_RULES = 50;

    public final String title;
    public final String message;
    /**
     * Stored as given; only the first MAX_RULES entries are written by encode.
     */
    public final List<String> rules;
    public final int rulesVersion;
    public final boolean requireAccept;
    public final boolean alreadyAccepted;
    public final int minReadSeconds;
    /**
     * Sent as a fixed 4-byte int instead of a VarInt, so large or negative colour values keep a
     * fixed size.
     */
    public final int color;

    public WelcomePacket(String title, String message, List<String> rules, int rulesVersion,
            boolean requireAccept, boolean alreadyAccepted, int minReadSeconds, int color) {
        this.title = title;
        this.message = message;
        this.rules = rules;
        this.rulesVersion = rulesVersion;
        this.requireAccept = requireAccept;
        this.alreadyAccepted = alreadyAccepted;
        this.minReadSeconds = minReadSeconds;
        this.color = color;
    }

    @Override
    public Type<WelcomePacket> type() {
        return TYPE;
    }

    public static void encode(WelcomePacket p, FriendlyByteBuf buf) {
        buf.writeUtf(p.title, 256);
        buf.writeUtf(p.message, 1024);
        // Extra rules are dropped without notice: a list of 60 entries writes a count of 50 and
        // the first 50 lines only.
        int n = Math.min(MAX_RULES, p.rules.size());
        // The count comes before the strings so decode knows how many rule lines to read.
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeUtf(p.rules.get(i), 512);
        buf.writeVarInt(p.rulesVersion);
        buf.writeBoolean(p.requireAccept);
        buf.writeBoolean(p.alreadyAccepted);
        buf.writeVarInt(p.minReadSeconds);
        buf.writeInt(p.color);
    }

    public static WelcomePacket decode(FriendlyByteBuf buf) {
        String title = buf.readUtf(256);
        String message = buf.readUtf(1024);
        // The count read is clamped to MAX_RULES as well, which also bounds the list capacity
        // allocated here.
        int n = Math.min(MAX_RULES, buf.readVarInt());
        List<String> rules = new ArrayList<>(n);
        for (int i = 0; i < n; i++) rules.add(buf.readUtf(512));
        // The remaining fields must be read in the same order and with the same types (VarInt,
        // boolean, boolean, VarInt, int) as encode writes them.
        int version = buf.readVarInt();
        boolean require = buf.readBoolean();
        boolean already = buf.readBoolean();
        int minRead = buf.readVarInt();
        int color = buf.readInt();
        return new WelcomePacket(title, message, rules, version, require, already, minRead, color);
    }

    public static void handle(WelcomePacket p, IPayloadContext ctx) {
        ClientHooks.onWelcome(p);
    }
}
