// Stand-in for the game's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import standin.Host;

public class LocalPlayer extends Player {
    public LocalPlayer(GameProfile profile, int permissionLevel) {
        super(profile, permissionLevel);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // Prints chat lines instead of adding them to the chat window.
        if (actionBar) Minecraft.getInstance().gui.hud.setOverlayMessage(message, false);
        else Host.print(getGameProfile().getName(), "chat: " + message.withClicks());
    }
}
