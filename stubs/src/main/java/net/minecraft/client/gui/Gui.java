// Stand-in for the game's Gui: the open screen and the HUD. Screens are 480 x 270 GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import standin.Host;

public class Gui {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;

    public final Hud hud;
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    public Screen screen() {
        return screen;
    }

    /** The old screen is told it was removed; the new one is laid out. Both are printed. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old == null && next == null) return;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) next.init(minecraft, WIDTH, HEIGHT);
        Host.print(minecraft.name(), "screen: " + (next == null ? "(none)" : next.getTitle().getString()));
    }
}
