/*
 * Carries a complete replacement list of recurring announcements from client to server. The count
 * is followed by each entry in RegularEntry's byte layout, and decode reads at most 40 of them.
 * handle takes the sending player on the network thread and passes both to BelroNo.onRegularSave
 * on the main thread.
 */
package dev.belrono;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: replace the whole regular-announcement list. */
public final class RegularSavePacket {
    public final List<RegularEntry> entries;

    public RegularSavePacket(List<RegularEntry> entries) {
        this.entries = entries;
    }

    public static void encode(RegularSavePacket p, FriendlyByteBuf buf) {
        buf.writeVarInt(p.entries.size());
        for (RegularEntry e : p.entries) e.write(buf);
    }

    public static RegularSavePacket decode(FriendlyByteBuf buf) {
        int n = Math.min(buf.readVarInt(), 40);
        List<RegularEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(RegularEntry.read(buf));
        return new RegularSavePacket(list);
    }

    public static void handle(RegularSavePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The sender is read here, before the work is queued, and captured for the main-thread
        // call.
        ServerPlayer sender = c.getSender();
        c.enqueueWork(() -> BelroNo.onRegularSave(sender, p));
        c.setPacketHandled(true);
    }
}
