// Stand-in for the game's MinecraftServer: a dedicated server with its ticks, players, commands and world data.
package net.minecraft.server;

import java.nio.file.Path;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final SavedDataStorage dataStorage;
    private int tickCount;

    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("world");
        this.dataStorage = new SavedDataStorage(getWorldPath(LevelResource.DATA));
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Fixed true here, while the game returns false for an integrated singleplayer server.
     */
    public boolean isDedicatedServer() {
        return true;
    }

    /**
     * Fixed false here, while the game checks the profile against the singleplayer owner.
     */
    public boolean isSingleplayerOwner(GameProfile profile) {
        return false;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    /** The server console as a command source (permission level 4). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
