// Stand-in for the game's NbtIo: gzip'd NBT files with a named root compound.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        // The accounter is ignored, so no read size limit applies, unlike the game, which charges
        // each tag read against it.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            byte id = in.readByte();
            if (id != Tag.COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return CompoundTag.readPayload(in);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(Tag.COMPOUND);
            out.writeUTF("");
            tag.write(out);
        }
    }
}
