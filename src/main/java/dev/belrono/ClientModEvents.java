package dev.belrono;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Registers the key mapping category and the menu key. Client only. */
@EventBusSubscriber(modid = "belrono", value = Dist.CLIENT)
public final class ClientModEvents {

    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath("belrono", "belrono"));

    /**
     * The default is the N key; players can rebind it in the controls screen.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.belrono.menu", InputConstants.Type.KEYBOARD, InputConstants.KEY_N, CATEGORY);

    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // The category is registered before the mapping that refers to it.
        event.registerCategory(CATEGORY);
        event.register(OPEN_MENU);
    }
}
