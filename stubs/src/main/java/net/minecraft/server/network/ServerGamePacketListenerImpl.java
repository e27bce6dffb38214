// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection, its mod channels and disconnect.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final boolean modded;

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean modded) {
        this.player = player;
        this.modded = modded;
    }

    /** A player without the mod has none of the mod's channels. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return modded && Host.current().network().isRegistered(type);
    }

    public void disconnect(Component reason) {
        player.print("disconnected: " + reason.getString());
        Host.current().leave(player);
    }
}
