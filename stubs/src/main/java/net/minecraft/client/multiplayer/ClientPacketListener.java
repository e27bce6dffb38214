// Stand-in for the game's ClientPacketListener: the client's connection and the channels the server offers.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Host;

public class ClientPacketListener {
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Host.current().network().isRegistered(type);
    }
}
