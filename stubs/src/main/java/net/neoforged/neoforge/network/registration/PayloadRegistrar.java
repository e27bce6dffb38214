// Stand-in for NeoForge's PayloadRegistrar: registers the mod's payloads with their codec and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Host;

/**
 * Registers each payload with its codec and handler on the host network, flagging whether it may
 * go to the client, to the server or both ways.
 */
public class PayloadRegistrar {
    /** Players without these payloads may still join (the stand-in always lets them). */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Host.current().network().register(type, codec, handler, true, false);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Host.current().network().register(type, codec, handler, false, true);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Host.current().network().register(type, codec, handler, true, true);
        return this;
    }
}
