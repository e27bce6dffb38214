// Stand-in for the game's SoundManager: prints each sound played.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import standin.Host;

public class SoundManager {
    private final Minecraft minecraft;

    public SoundManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Prints the sound instead of playing it, unlike the game.
     */
    public void play(SoundInstance sound) {
        Host.print(minecraft.name(), String.format(Locale.ROOT, "sound: %s pitch %.2f", sound.getLocation(), sound.getPitch()));
    }
}
