// Stand-in for NeoForge's PacketDistributor: server -> client payloads.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/**
 * Hands every payload, in order, to the host network for that player.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Host.current().network().sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) Host.current().network().sendToClient(player, p);
    }
}
