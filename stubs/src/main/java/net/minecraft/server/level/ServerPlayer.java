// Stand-in for the game's ServerPlayer: a connected player; what he would see is printed by the host.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import standin.Host;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;

    /** modded: his game runs the mod, so he has the mod's channels. */
    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel, boolean modded) {
        super(profile, permissionLevel);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this, modded);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        print("chat: " + message.withClicks());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) print("action bar: " + message.getString());
        else sendSystemMessage(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getGameProfile().getName(), getPermissionLevel());
    }

    /** Host output: one line this player would see. */
    public void print(String line) {
        Host.print(getGameProfile().getName(), line);
    }
}
