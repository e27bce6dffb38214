// Stand-in for the game's HUD: the action bar message.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import standin.Host;

public class Hud {
    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        Host.print(minecraft.name(), "action bar: " + message.getString());
    }
}
