// Stand-in for the game's DeltaTracker: the partial tick handed to HUD layers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = realtime -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean realtime);
}
