package dev.belrono;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Paged list of regular announcements with toggle, show, edit and delete
 * buttons per row.
 */
public final class RegularScreen extends Screen implements StatusScreen {
    private static final int ROW_H = 28;

    private final Screen parent;
    /**
     * Replaced only in receive(). Every change is sent as a copy and shows here once the server
     * replies.
     */
    private List<RegularEntry> list = new ArrayList<>();
    private int page = 0;
    private int rows = 4;
    private int pendingDelete = -1;
    private String status;
    private boolean statusOk = true;
    private int top, fx, listY;

    public RegularScreen(Screen parent) {
        super(Component.m_237113_("Pretty Announcer"));
        this.parent = parent;
        this.status = Lang.t("Loading...", "Lade...");
        BelroNo.CHANNEL.sendToServer(new ActionPacket(3, 0));
        BelroNo.CHANNEL.sendToServer(new ActionPacket(5, 0));
    }

    public void receive(RegularListPacket p) {
        list = new ArrayList<>(p.entries);
        // Indices may have shifted in the new list, so an armed delete is dropped.
        pendingDelete = -1;
        if (!p.info.isEmpty()) {
            status = p.info;
            statusOk = p.ok;
        } else status = "";
        m_232761_();
    }

    @Override
    public void setStatus(String text, boolean ok) {
        status = text;
        statusOk = ok;
    }

    RegularEntry entry(int i) {
        return list.get(i);
    }

    /** Save one entry's changes (add/edit) back to the server. */
    void applyEdit(int index, RegularEntry e) {
        List<RegularEntry> copy = copyList();
        // An index of -1, or one past the end, appends the entry as new.
        if (index >= 0 && index < copy.size()) copy.set(index, e);
        else copy.add(e);
        sendList(copy);
    }

    private List<RegularEntry> copyList() {
        List<RegularEntry> copy = new ArrayList<>();
        // Entries are copied one by one, so changes to the outgoing list leave the displayed list
        // untouched.
        for (RegularEntry e : list) copy.add(e.copy());
        return copy;
    }

    private void sendList(List<RegularEntry> copy) {
        BelroNo.CHANNEL.sendToServer(new RegularSavePacket(copy));
        setStatus(Lang.t("Saving...", "Speichere..."), true);
    }

    @Override
    protected void m_7856_() {
        // Rows follow the screen height, bounded to 2..7. For example, height 240 gives (240 -
        // 120) / 28 = 4 rows and top = (240 - 178) / 2 = 31.
        rows = Mth.m_14045_((this.f_96544_ - 120) / ROW_H, 2, 7);
        top = Math.max(2, (this.f_96544_ - (rows * ROW_H + 66)) / 2);
        fx = this.f_96543_ / 2 - 160;
        listY = top + 30;
        // Ceiling division with at least one page: 9 entries on 4 rows make 3 pages. page is
        // pulled back inside this range when the list shrinks.
        int pages = Math.max(1, (list.size() + rows - 1) / rows);
        page = Mth.m_14045_(page, 0, pages - 1);
        boolean modded = ClientHooks.serverHasMod();

        int start = page * rows;
        int end = Math.min(list.size(), start + rows);
        for (int i = start; i < end; i++) {
            // A final copy of i, so each button's lambda keeps its own row index.
            final int idx = i;
            int y = listY + (i - start) * ROW_H;
            RegularEntry e = list.get(i);
            Component onOff = e.enabled
                    ? Component.m_237113_("ON").m_130940_(ChatFormatting.GREEN)
                    : Component.m_237113_("OFF").m_130940_(ChatFormatting.RED);
            m_142416_(Button.m_253074_(onOff, b -> toggle(idx))
                    .m_252987_(fx, y + 3, 40, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_(Lang.t("Show", "Zeigen")), b -> fire(idx))
                    .m_252987_(fx + 212, y + 3, 38, 20).m_253136_());
            // The edit screen gets a copy, so Cancel there leaves this entry untouched.
            m_142416_(Button.m_253074_(Component.m_237113_(Lang.t("Edit", "Ändern")),
                    b -> f_96541_.m_91152_(new RegularEditScreen(this, idx, list.get(idx).copy())))
                    .m_252987_(fx + 252, y + 3, 44, 20).m_253136_());
            Component del = (pendingDelete == i) ? Component.m_237113_("OK?").m_130940_(ChatFormatting.RED) : Component.m_237113_("X");
            m_142416_(Button.m_253074_(del, b -> delete(idx))
                    .m_252987_(fx + 298, y + 3, 22, 20).m_253136_());
        }

        int by = listY + rows * ROW_H + 16;
        Button prev = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            page--;
            m_232761_();
        }).m_252987_(fx, by, 30, 20).m_253136_());
        prev.f_93623_ = page > 0;

        Button add = m_142416_(Button.m_253074_(Component.m_237113_(Lang.t("+ New", "+ Neu")),
                b -> f_96541_.m_91152_(new RegularEditScreen(this, -1, new RegularEntry())))
                .m_252987_(fx + 34, by, 118, 20).m_253136_());
        // New entries need a server with the mod and fewer than 20 entries.
        add.f_93623_ = modded && list.size() < 20;

        m_142416_(Button.m_253074_(Component.m_237113_(Lang.t("Back", "Zurück")), b -> m_7379_())
                .m_252987_(fx + 156, by, 118, 20).m_253136_());
        Button next = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            page++;
            m_232761_();
        }).m_252987_(fx + 278, by, 30, 20).m_253136_());
        next.f_93623_ = page < pages - 1;
    }

    private void toggle(int i) {
        List<RegularEntry> copy = copyList();
        copy.get(i).enabled = !copy.get(i).enabled;
        sendList(copy);
    }

    private void fire(int i) {
        BelroNo.CHANNEL.sendToServer(new ActionPacket(4, i));
    }

    private void delete(int i) {
        // Clicking X on another row moves the arm there instead of deleting.
        if (pendingDelete != i) {
            pendingDelete = i; // first click arms, second deletes
            m_232761_();
            return;
        }
        List<RegularEntry> copy = copyList();
        // i is an index into the whole list, not a row on the page.
        copy.remove(i);
        pendingDelete = -1;
        sendList(copy);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        g.m_280137_(this.f_96547_, Lang.t("Regular announcements (OP)", "Regelmäßige Ankündigungen (OP)"), cx, top, 0xFFFFFFFF);
        if (!status.isEmpty()) g.m_280137_(this.f_96547_, status, cx, top + 14, statusOk ? 0xFF55FF55 : 0xFFFF5555);
        int start = page * rows;
        int end = Math.min(list.size(), start + rows);
        if (list.isEmpty()) {
            g.m_280137_(this.f_96547_, Lang.t("No regular announcements yet. Click \"+ New\".", "Noch keine. Klick auf \"+ Neu\"."), cx, listY + 20, 0xFFA0A0A0);
        }
        for (int i = start; i < end; i++) {
            int y = listY + (i - start) * ROW_H;
            RegularEntry e = list.get(i);
            int textX = fx + 46, maxW = 162;
            int nameColor = e.enabled ? 0xFFFFFFFF : 0xFF808080;
            g.m_280056_(this.f_96547_, fit(e.name, maxW), textX, y + 4, nameColor, false);
            String info = Lang.t("every ", "alle ") + e.intervalMinutes + " min"
                    + (e.title.isEmpty() ? "" : "  -  " + e.title)
                    + (e.image.isEmpty() ? "" : "  [" + Lang.t("pic", "Bild") + "]");
            g.m_280056_(this.f_96547_, fit(info, maxW), textX, y + 15, 0xFF909090, false);
            // A 2-pixel colour stripe between the toggle button and the text.
            g.m_280509_(fx + 42, y + 3, fx + 44, y + 23, 0xFF000000 | (e.color & 0xFFFFFF));
        }
        int pages = Math.max(1, (list.size() + rows - 1) / rows);
        g.m_280137_(this.f_96547_, (page + 1) + " / " + pages, cx, listY + rows * ROW_H + 3, 0xFF808080);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Cuts text to the given pixel width, ending in "..." when shortened. */
    private String fit(String text, int maxW) {
        if (this.f_96547_.m_92895_(text) <= maxW) return text;
        // The cut width leaves room for the dots, so the result still fits in maxW.
        return this.f_96547_.m_92834_(text, maxW - this.f_96547_.m_92895_("...")) + "...";
    }
}
