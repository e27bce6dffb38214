/*
 * Holds one recurring announcement, its wire format and its cleanup rules. The client edits copies
 * of it and sends whole lists, sanitize clamps each field to a fixed range and reports the first
 * reason to reject, and write and read define the byte layout used by both list packets. nextRun
 * is not written to the buffer.
 */
package dev.belrono;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

/**
 * One regular (recurring) announcement.
 *
 * The field order and string limits must stay identical in
 * {@link #write} and {@link #read}.
 */
public final class RegularEntry {
    public String name = "New announcement";
    public boolean enabled = true;
    public String title = "TIP";
    public String message = "";
    public int intervalMinutes = 30;
    public int displaySeconds = 10;
    public int color = 0x4FC3F7;
    public int icon = 1;
    public boolean sound = true;
    public String image = "";
    public int imageSlot = 0, imageSize = 40;

    /** Runtime-only: when this entry fires next. */
    public transient long nextRun;

    public RegularEntry copy() {
        RegularEntry c = new RegularEntry();
        c.name = name;
        c.enabled = enabled;
        c.title = title;
        c.message = message;
        c.intervalMinutes = intervalMinutes;
        c.displaySeconds = displaySeconds;
        c.color = color;
        c.icon = icon;
        c.sound = sound;
        c.image = image;
        c.imageSlot = imageSlot;
        c.imageSize = imageSize;
        // The copy keeps nextRun as well, unlike write and read.
        c.nextRun = nextRun;
        return c;
    }

    /**
     * Turns control characters into spaces, trims, then cuts to max and trims again; null becomes
     * "". For example "  ab\ncd " gives "ab cd".
     */
    private static String clip(String s, int max) {
        String t = s == null ? "" : s.replaceAll("\\p{Cntrl}", " ").trim();
        return t.length() <= max ? t : t.substring(0, max).trim();
    }

    /**
     * Clamp/clean client input to safe bounds. Returns a rejection reason,
     * or null if the entry is fine.
     */
    public String sanitize() {
        name = clip(name, 40);
        title = clip(title, 60);
        message = clip(message, 200);
        // Image names that ImageStore.validName rejects are cleared rather than reported.
        image = image == null ? "" : image.trim();
        if (!image.isEmpty() && !ImageStore.validName(image)) {
            image = "";
        }
        intervalMinutes = Mth.clamp(intervalMinutes, 1, 10080); // 1 min .. 1 week
        displaySeconds = Mth.clamp(displaySeconds, 3, 120);
        // Keeps only the RGB bits, dropping any alpha or sign bits.
        color = color & 0xFFFFFF;
        icon = Mth.clamp(icon, 0, 2);
        imageSlot = Mth.clamp(imageSlot, 0, 2);
        imageSize = Mth.clamp(imageSize, 16, 96);
        // Checks run after clamping, so the name is tested in its trimmed, cut form.
        if (name.isEmpty()) return "Every announcement needs a name.";
        if (title.isEmpty() && message.isEmpty()) return "\"" + name + "\": write a title or a message.";
        return null;
    }

    /**
     * The writeUtf limits are higher than the lengths sanitize allows, and read must use the same
     * limits and field order.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(name, 64);
        buf.writeBoolean(enabled);
        buf.writeUtf(title, 128);
        buf.writeUtf(message, 512);
        buf.writeVarInt(intervalMinutes);
        buf.writeVarInt(displaySeconds);
        buf.writeInt(color);
        // icon, imageSlot and imageSize go out as single bytes; read gets them back as signed
        // bytes, which keeps the sanitized ranges 0 to 2 and 16 to 96 intact.
        buf.writeByte(icon);
        buf.writeBoolean(sound);
        buf.writeUtf(image, 64);
        buf.writeByte(imageSlot);
        buf.writeByte(imageSize);
    }

    public static RegularEntry read(FriendlyByteBuf buf) {
        RegularEntry e = new RegularEntry();
        e.name = buf.readUtf(64);
        e.enabled = buf.readBoolean();
        e.title = buf.readUtf(128);
        e.message = buf.readUtf(512);
        e.intervalMinutes = buf.readVarInt();
        e.displaySeconds = buf.readVarInt();
        e.color = buf.readInt();
        e.icon = buf.readByte();
        e.sound = buf.readBoolean();
        e.image = buf.readUtf(64);
        e.imageSlot = buf.readByte();
        e.imageSize = buf.readByte();
        return e;
    }
}
