package dev.belrono;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Client-side event subscribers: the menu key and the greeting to the server. */
@EventBusSubscriber(modid = "belrono", value = Dist.CLIENT)
public final class ClientForgeEvents {

    private static boolean helloSent = false;

    private ClientForgeEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // With no player or connection, the flag resets so the next join greets again.
        if (mc.player == null || mc.getConnection() == null) {
            helloSent = false;   // left the world: re-greet on the next join
        } else if (!helloSent) {
            helloSent = true;    // tell the server that this client knows the mod
            // The flag is set even when no hello goes out, so there is no retry during the same
            // session.
            if (ClientHooks.serverHasMod()) {
                ClientPacketDistributor.sendToServer(new HelloPacket());
            }
        }

        // Drains every queued press. The menu opens only when no other screen is showing.
        while (ClientModEvents.OPEN_MENU.consumeClick()) {
            if (mc.player != null && mc.gui.screen() == null) {
                mc.gui.setScreen(new AnnouncerScreen(null));
            }
        }
    }
}
