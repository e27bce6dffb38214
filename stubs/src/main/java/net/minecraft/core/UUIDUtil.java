// Stand-in for the game's UUIDUtil: a UUID stored as four ints.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.Tag;

/**
 * Decoding throws on bad input where the game's codec returns an error result.
 */
public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(
            id -> new Tag.IntArrayTag(new int[] {
                    (int) (id.getMostSignificantBits() >> 32), (int) id.getMostSignificantBits(),
                    (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits()}),
            tag -> {
                int[] v = ((Tag.IntArrayTag) tag).values();
                if (v.length != 4) throw new IllegalArgumentException("Invalid UUID array length " + v.length);
                return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
            });

    private UUIDUtil() {
    }
}
