package dev.belrono;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client-only handlers for packets from the server.
 */
public final class ClientHooks {

    private ClientHooks() {
    }

    /** The server sent the current config. */
    public static void onConfig(ConfigPacket p) {
        // The config reply is discarded unless the settings screen is still open when it arrives.
        var s = Minecraft.getInstance().gui.screen();
        if (s instanceof ServerSettingsScreen settings) {
            settings.receive(p);
        }
    }

    /** The server reports the result of a request. */
    public static void onStatus(String text, boolean ok) {
        var mc = Minecraft.getInstance();
        // The status goes to whichever of this mod's screens is open, otherwise to the action bar.
        Screen s = mc.gui.screen();
        if (s instanceof AnnouncerScreen a) {
            a.setStatus(text, ok);
        } else if (s instanceof ServerSettingsScreen ss) {
            ss.setStatus(text, ok);
        } else {
            // No screen of this mod open: show the result as an action bar message.
            mc.gui.hud.setOverlayMessage(Component.literal(text), false);
        }
    }

    /** Opens the welcome screen. */
    public static void onWelcome(WelcomePacket p) {
        // This replaces any open screen; the welcome screen gets no parent to return to.
        Minecraft.getInstance().gui.setScreen(new WelcomeScreen(p));
    }

    /**
     * Whether the current server has Pretty Announcer installed, judged by
     * whether the connection has the mod's channel.
     */
    public static boolean serverHasMod() {
        var mc = Minecraft.getInstance();
        // In multiplayer, support is judged by whether the connection has HelloPacket's channel.
        if (mc.hasSingleplayerServer()) {
            // The integrated server always runs this mod.
            return true;
        }
        // No connection counts as not supported.
        return mc.getConnection() != null && mc.getConnection().hasChannel(HelloPacket.TYPE);
    }
}
