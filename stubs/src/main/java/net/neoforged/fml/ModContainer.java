// Stand-in for NeoForge's ModContainer: loads the mod's config files and keeps its extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Path configDir;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(Path configDir) {
        this.configDir = configDir;
    }

    /** Loads config/<fileName> into the spec now, correcting and writing it back. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(configDir.resolve(fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
