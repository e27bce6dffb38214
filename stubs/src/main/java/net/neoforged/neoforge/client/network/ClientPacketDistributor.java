// Stand-in for NeoForge's ClientPacketDistributor: client -> server payloads.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Host;

/**
 * Hands every payload, in order, to the host network for the server.
 */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Host.current().network().sendToServer(payload);
        for (CustomPacketPayload p : payloads) Host.current().network().sendToServer(p);
    }
}
