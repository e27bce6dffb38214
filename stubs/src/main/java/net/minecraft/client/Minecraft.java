// Stand-in for the game's Minecraft client: the local player, connection, screens, HUD, font and sounds.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance = new Minecraft();

    public LocalPlayer player;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    private final SoundManager soundManager = new SoundManager(this);
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: a fresh client (no world joined). */
    public static Minecraft restart() {
        instance = new Minecraft();
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host: joins (a player and his connection) or leaves (nulls) a server. */
    public void setWorld(LocalPlayer player, ClientPacketListener connection) {
        this.player = player;
        this.connection = connection;
    }

    public boolean hasSingleplayerServer() {
        return false;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Host: the name printed in front of what this client shows. */
    public String name() {
        return player == null ? "client" : player.getGameProfile().getName();
    }
}
