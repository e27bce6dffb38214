package dev.belrono;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.slf4j.Logger;

/**
 * The register of all rules acceptances, as one world-level {@link SavedData}: UUID to
 * accepted version, with the player's name stored alongside.
 * <p>
 * There is also a migration from the older standalone GZip'd NBT file
 * ({@code belrono_rules.dat}). If that file exists and the SavedData does not,
 * the old entries are taken over. The old file is left in place.
 */
public final class RulesData extends SavedData {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The old standalone rules file. Read once, never written. */
    private static final String LEGACY_FILE = "belrono_rules.dat";

    /**
     * SavedData is stored as a compound tag, converted through load and save.
     */
    static final Codec<RulesData> CODEC =
            CompoundTag.CODEC.xmap(RulesData::load, RulesData::save);

    static final SavedDataType<RulesData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belrono", "rules"),
            RulesData::new,
            CODEC);

    private final Map<UUID, Integer> versions = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();

    RulesData() {
    }

    /**
     * On first access the legacy file is tried. The result, or an empty register, is set into
     * storage so later calls return the same instance.
     */
    public static RulesData get(MinecraftServer server) {
        SavedDataStorage storage = server.getDataStorage();
        RulesData data = storage.get(TYPE);
        if (data == null) {
            data = loadLegacy(server.getWorldPath(LevelResource.DATA).resolve(LEGACY_FILE))
                    .orElseGet(RulesData::new);
            storage.set(TYPE, data);
        }
        return data;
    }

    /** Takes over the entries of the old GZip'd rules file, if one exists. */
    static Optional<RulesData> loadLegacy(Path file) {
        // A missing file, or a path that is not a regular file, means nothing to take over.
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try {
            // The old file keeps its entries under a "data" compound. unlimitedHeap sets no size
            // cap on the read.
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            RulesData data = load(root.getCompoundOrEmpty("data"));
            LOGGER.info("[BelroNo] Took over {} rules acceptance(s) from the old file {}.",
                    data.versions.size(), file);
            return Optional.of(data);
        } catch (Exception e) {
            // Any read failure is only logged; the caller falls back to an empty register, and the
            // old file stays untouched.
            LOGGER.warn("[BelroNo] Could not read the old rules file {}: {}", file, e.toString());
            return Optional.empty();
        }
    }

    public int acceptedVersion(UUID id) {
        // 0 means the player has never accepted.
        return versions.getOrDefault(id, 0);
    }

    public void accept(UUID id, String name, int version) {
        // Overwrites any earlier version and updates the stored name.
        versions.put(id, version);
        names.put(id, name);
        setDirty();
    }

    /** Forgets the acceptance; returns whether there was one. */
    public boolean reset(UUID id) {
        // The name is always removed; the data is marked dirty only if a version existed.
        names.remove(id);
        boolean had = versions.remove(id) != null;
        if (had) {
            setDirty();
        }
        return had;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        // Only ids with a version are written, and a missing name is written as "".
        for (Map.Entry<UUID, Integer> e : versions.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.store("id", UUIDUtil.CODEC, e.getKey());
            entry.putString("name", names.getOrDefault(e.getKey(), ""));
            entry.putInt("version", e.getValue());
            list.add(entry);
        }
        tag.put("players", list);
        return tag;
    }

    static RulesData load(CompoundTag tag) {
        RulesData data = new RulesData();
        ListTag list = tag.getListOrEmpty("players");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            Optional<UUID> id = entry.read("id", UUIDUtil.CODEC);
            // Entries without a readable id are skipped. A missing version loads as 0 and a
            // missing name as "".
            if (!id.isEmpty()) {
                data.versions.put(id.get(), entry.getIntOr("version", 0));
                data.names.put(id.get(), entry.getStringOr("name", ""));
            }
        }
        return data;
    }
}
