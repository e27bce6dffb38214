// Stand-in for the game's SoundEvents: the one sound the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent BELL_BLOCK = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "block.bell.use"));

    private SoundEvents() {
    }
}
