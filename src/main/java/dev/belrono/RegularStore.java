package dev.belrono;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Persists the regular (recurring) messages in their own JSON file in the
 * config directory.
 *
 * The list is loaded once on first use, kept in memory and only written
 * to disk when {@link #save()} or {@link #replace(List)} is called.
 */
public final class RegularStore {

    /** Maximum number of regular messages kept in the store. */
    public static final int MAX_ENTRIES = 20;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<RegularEntry>>() {}.getType();

    // Single shared mutable list; every public accessor below is synchronized.
    private static final List<RegularEntry> ENTRIES = new ArrayList<>();
    private static boolean loaded;

    private RegularStore() {}

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("belrono-regular.json");
    }

    /** Loads from disk on first use only.  Subsequent calls are no-ops. */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // Set before loading, so a failed read still counts as loaded and is not retried until
        // reset() is called.
        loaded = true;
        load();
    }

    /**
     * Drops the in-memory list and marks the store as needing a reload on
     * the next {@link #ensureLoaded()} call.
     */
    public static synchronized void reset() {
        loaded = false;
        ENTRIES.clear();
    }

    public static synchronized List<RegularEntry> entries() {
        ensureLoaded();
        // Returns the shared list itself, not a copy.
        return ENTRIES;
    }

    private static void load() {
        ENTRIES.clear();
        Path f = file();
        try {
            if (Files.exists(f)) {
                List<RegularEntry> list = GSON.fromJson(
                        Files.readString(f, StandardCharsets.UTF_8), LIST_TYPE);
                if (list != null) {
                    for (RegularEntry e : list) {
                        // Entries that sanitize() reports a problem for are dropped, and only the
                        // first MAX_ENTRIES valid ones are kept.
                        if (e != null && e.sanitize() == null
                                && ENTRIES.size() < MAX_ENTRIES) {
                            ENTRIES.add(e);
                        }
                    }
                }
                // An existing file that holds no entries returns here too, so the sample is only
                // written when the file is absent.
                return;
            }
        } catch (Exception e) {
            LOGGER.warn("[BelroNo] Could not read {}: {}",
                    f.getFileName(), e.toString());
            // Returns without writing the sample, so an unreadable file is left as it is and the
            // list stays empty.
            return;
        }
        // First run: write one disabled sample to show the format.
        RegularEntry ex = new RegularEntry();
        ex.name = "Example tip";
        ex.enabled = false;
        ex.title = "TIP";
        ex.message = "Need help? Ask an operator!";
        ex.intervalMinutes = 30;
        ENTRIES.add(ex);
        save();
    }

    public static synchronized void save() {
        try {
            Files.writeString(file(), GSON.toJson(ENTRIES, LIST_TYPE),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("[BelroNo] Could not write {}: {}",
                    file().getFileName(), e.toString());
        }
    }

    /**
     * Replaces the store contents and saves them.
     *
     * Any entry with the same (case-insensitive) name as one in the
     * previous list keeps that entry's {@code nextRun}, so a save does not
     * reset every countdown.  When the enabled flag or the interval
     * changed, {@code nextRun} is reset to 0.
     */
    public static synchronized void replace(List<RegularEntry> list) {
        // Loads first so that nextRun can be carried over from the entries on disk, and so that a
        // later first-use load cannot replace this list.
        ensureLoaded();
        Map<String, RegularEntry> old = new HashMap<>();
        for (RegularEntry e : ENTRIES) {
            // Root locale keeps the lowercasing independent of the default locale. When two old
            // entries share a name, the later one wins.
            old.put(e.name.toLowerCase(Locale.ROOT), e);
        }
        ENTRIES.clear();
        for (RegularEntry e : list) {
            RegularEntry o = old.get(e.name.toLowerCase(Locale.ROOT));
            // For example, changing the interval from 30 to 60 sets nextRun to 0.
            e.nextRun = (o != null && o.enabled == e.enabled
                    && o.intervalMinutes == e.intervalMinutes) ? o.nextRun : 0L;
            ENTRIES.add(e);
        }
        save();
    }
}
