/*
 * Client-only mod entry point, built by the mod loader only on the physical client, which wires
 * AnnouncerScreen in as the mod's config screen.
 */
package dev.belrono;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-side entry: registers {@link AnnouncerScreen} as the mod's config screen.
 */
@Mod(value = "belrono", dist = Dist.CLIENT)
public final class BelroNoClient {

    public BelroNoClient(ModContainer container) {
        // Each request creates a new AnnouncerScreen, given the screen it was opened from.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mod, parent) -> new AnnouncerScreen(parent));
    }
}
