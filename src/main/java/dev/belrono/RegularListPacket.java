/*
 * Carries the full list of recurring announcements from server to client, together with a status
 * text and a success flag. encode writes the count, the entries, the text and the flag, and decode
 * reads them back in that same order. handle passes the decoded packet to client-side code on the
 * main thread.
 */
package dev.belrono;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the full regular-announcement list plus a status line. */
public final class RegularListPacket {
    public final List<RegularEntry> entries;
    public final String info;
    public final boolean ok;

    public RegularListPacket(List<RegularEntry> entries, String info, boolean ok) {
        this.entries = entries;
        this.info = info;
        this.ok = ok;
    }

    public static void encode(RegularListPacket p, FriendlyByteBuf buf) {
        buf.writeVarInt(p.entries.size());
        for (RegularEntry e : p.entries) e.write(buf);
        buf.writeUtf(p.info, 256);
        buf.writeBoolean(p.ok);
    }

    public static RegularListPacket decode(FriendlyByteBuf buf) {
        // Reads no more than 40 entries, whatever count arrives on the wire.
        int n = Math.min(buf.readVarInt(), 40);
        List<RegularEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(RegularEntry.read(buf));
        String info = buf.readUtf(256);
        boolean ok = buf.readBoolean();
        return new RegularListPacket(list, info, ok);
    }

    public static void handle(RegularListPacket p, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call onto the main thread, and DistExecutor runs the nested
        // supplier only on the client, so a dedicated server never loads ClientHooks.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.onRegular(p)));
        ctx.get().setPacketHandled(true);
    }
}
