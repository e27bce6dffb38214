// Stand-in for the game's LevelResource: a folder of the world.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource DATA = new LevelResource("data");
}
