// Stand-in for the game's SavedDataStorage: world data kept per type, stored as gzip'd NBT
// in <world>/data/<namespace>/<path>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Caches world data per type and reads <namespace>/<path>.dat under the given folder on the first
 * get; a missing file gives null and is not cached. saveAll writes only dirty entries, then clears
 * their flag.
 */
public class SavedDataStorage {
    private final Path dataDir;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public SavedDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    private Path file(SavedDataType<?> type) {
        return dataDir.resolve(type.id().namespace()).resolve(type.id().path() + ".dat");
    }

    /** The data of this type, read from disk on first use; null when there is none yet. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = cache.get(type);
        if (data == null && Files.isRegularFile(file(type))) {
            try {
                CompoundTag root = NbtIo.readCompressed(file(type), NbtAccounter.unlimitedHeap());
                // The payload sits under the root's "data" key, as saveAll writes it.
                data = type.codec().decode(root.getCompoundOrEmpty("data"));
                cache.put(type, data);
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not read " + file(type), e);
            }
        }
        return (T) data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
    }

    /** Writes every dirty entry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAll() throws IOException {
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", ((SavedDataType) e.getKey()).codec().encode(e.getValue()));
            NbtIo.writeCompressed(root, file(e.getKey()));
            e.getValue().setDirty(false);
        }
    }
}
