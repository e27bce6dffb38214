// Stand-in for the game's Player: profile, permission level and the action bar / chat line.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final int permissionLevel;

    protected Player(GameProfile profile, int permissionLevel) {
        super(profile.getId());
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** actionBar true: above the hotbar; false: as a chat line. */
    public abstract void displayClientMessage(Component message, boolean actionBar);
}
