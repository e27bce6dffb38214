// Stand-in for the game's network: registered payloads travel as bytes through their codecs, and are
// handled on the other side when the host delivers the queues (after the tick that sent them).
package standin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Channel<T extends CustomPacketPayload>(StreamCodec<FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toClient, boolean toServer) {
    }

    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
    }

    private final Host host;
    private final Map<Identifier, Channel<?>> channels = new HashMap<>();
    private final Deque<Runnable> toServer = new ArrayDeque<>();
    private final Deque<Runnable> toClient = new ArrayDeque<>();

    Network(Host host) {
        this.host = host;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, boolean toServer) {
        if (channels.putIfAbsent(type.id(), new Channel<>(codec, handler, toClient, toServer)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    public boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return channels.containsKey(type.id());
    }

    @SuppressWarnings("unchecked")
    private Runnable transfer(CustomPacketPayload payload, boolean clientbound, Player receiver) {
        Channel<CustomPacketPayload> channel = (Channel<CustomPacketPayload>) channels.get(payload.type().id());
        if (channel == null || !(clientbound ? channel.toClient() : channel.toServer())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go "
                    + (clientbound ? "to the client" : "to the server"));
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        channel.codec().encode(out, payload);
        byte[] bytes = out.toByteArray();
        IPayloadContext context = new Context(receiver, clientbound ? PacketFlow.CLIENTBOUND : PacketFlow.SERVERBOUND);
        return () -> channel.handler().handle(channel.codec().decode(new FriendlyByteBuf(bytes)), context);
    }

    /** Only the local client has the mod; payloads to a player without it are not delivered. */
    public void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Runnable delivery = transfer(payload, true, Minecraft.getInstance().player);
        // The payload is encoded before this check, so a failing codec still throws even when
        // nothing is sent. Only the local player can receive, and a payload to anyone else is
        // dropped; the game sends to every connected client that has the channel.
        if (player.connection.hasChannel(payload.type()) && player == host.localPlayer()) toClient.add(delivery);
    }

    public void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = host.localPlayer();
        Runnable delivery = transfer(payload, false, sender);
        if (sender != null) toServer.add(delivery);
    }

    /** Handles everything in flight, including what the handlers send in turn. */
    void deliver() {
        // Every payload is handled within the tick that sent it, and replies sent by the handlers
        // are handled in the same pass. Serverbound payloads are handled first. In the game, each
        // packet crosses a connection and is handled later.
        while (!toServer.isEmpty() || !toClient.isEmpty()) {
            if (!toServer.isEmpty()) toServer.poll().run();
            else toClient.poll().run();
        }
    }

    void clear() {
        toServer.clear();
        toClient.clear();
    }
}
