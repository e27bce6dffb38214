/*
 * Shows the recurring announcements a page at a time, with toggle, show, edit and delete buttons
 * for each row. The local list is only replaced in receive; every change is made on a deep copy
 * and sent to the server whole through sendList, so the screen redraws from whatever list comes
 * back. RegularEditScreen gets a copy of one entry and returns it through applyEdit. Widgets are
 * rebuilt from list, page and pendingDelete whenever any of them changes.
 */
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
    private List<RegularEntry> list = new ArrayList<>();
    private int page = 0;
    private int rows = 4;
    /**
     * Index of the row whose delete button has been clicked once; -1 when none is armed.
     */
    private int pendingDelete = -1;
    private String status;
    private boolean statusOk = true;
    private int top, fx, listY;

    public RegularScreen(Screen parent) {
        super(Component.literal("Pretty Announcer"));
        this.parent = parent;
        this.status = Lang.t("Loading...", "Lade...");
        // Sends two action packets on opening; status shows the loading text until receive or
        // setStatus replaces it.
        BelroNo.CHANNEL.sendToServer(new ActionPacket(3, 0));
        BelroNo.CHANNEL.sendToServer(new ActionPacket(5, 0));
    }

    public void receive(RegularListPacket p) {
        // Replaces the list with the server's copy and disarms any pending delete, since row
        // indexes may have shifted.
        list = new ArrayList<>(p.entries);
        pendingDelete = -1;
        if (!p.info.isEmpty()) {
            status = p.info;
            statusOk = p.ok;
        } else status = "";
        rebuildWidgets();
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
        // Works on a deep copy so the displayed list stays as it is until the server's answer
        // reaches receive.
        List<RegularEntry> copy = copyList();
        // An index out of range, such as -1 from "+ New", appends the entry.
        if (index >= 0 && index < copy.size()) copy.set(index, e);
        else copy.add(e);
        sendList(copy);
    }

    private List<RegularEntry> copyList() {
        List<RegularEntry> copy = new ArrayList<>();
        for (RegularEntry e : list) copy.add(e.copy());
        return copy;
    }

    private void sendList(List<RegularEntry> copy) {
        BelroNo.CHANNEL.sendToServer(new RegularSavePacket(copy));
        setStatus(Lang.t("Saving...", "Speichere..."), true);
    }

    @Override
    protected void init() {
        // Fits as many 28-pixel rows as the height allows after a 120-pixel margin, from 2 to 7; a
        // height of 240 gives 120 / 28 = 4 rows.
        rows = Mth.clamp((this.height - 120) / ROW_H, 2, 7);
        top = Math.max(2, (this.height - (rows * ROW_H + 66)) / 2);
        fx = this.width / 2 - 160;
        listY = top + 30;
        // Rounds up, with at least one page: 9 entries in 4 rows give 3 pages.
        int pages = Math.max(1, (list.size() + rows - 1) / rows);
        // Pulls the page back into range when the list has shrunk, for example after deleting the
        // last row of the last page.
        page = Mth.clamp(page, 0, pages - 1);
        boolean modded = ClientHooks.serverHasMod();

        int start = page * rows;
        int end = Math.min(list.size(), start + rows);
        for (int i = start; i < end; i++) {
            final int idx = i;
            int y = listY + (i - start) * ROW_H;
            RegularEntry e = list.get(i);
            Component onOff = e.enabled
                    ? Component.literal("ON").withStyle(ChatFormatting.GREEN)
                    : Component.literal("OFF").withStyle(ChatFormatting.RED);
            addRenderableWidget(Button.builder(onOff, b -> toggle(idx))
                    .bounds(fx, y + 3, 40, 20).build());
            addRenderableWidget(Button.builder(Component.literal(Lang.t("Show", "Zeigen")), b -> fire(idx))
                    .bounds(fx + 212, y + 3, 38, 20).build());
            addRenderableWidget(Button.builder(Component.literal(Lang.t("Edit", "Ändern")),
                    b -> minecraft.setScreen(new RegularEditScreen(this, idx, list.get(idx).copy())))
                    .bounds(fx + 252, y + 3, 44, 20).build());
            Component del = (pendingDelete == i) ? Component.literal("OK?").withStyle(ChatFormatting.RED) : Component.literal("X");
            addRenderableWidget(Button.builder(del, b -> delete(idx))
                    .bounds(fx + 298, y + 3, 22, 20).build());
        }

        int by = listY + rows * ROW_H + 16;
        Button prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            page--;
            rebuildWidgets();
        }).bounds(fx, by, 30, 20).build());
        prev.active = page > 0;

        Button add = addRenderableWidget(Button.builder(Component.literal(Lang.t("+ New", "+ Neu")),
                b -> minecraft.setScreen(new RegularEditScreen(this, -1, new RegularEntry())))
                .bounds(fx + 34, by, 118, 20).build());
        // New entries can only be added when the server has the mod and the list holds fewer than
        // 20.
        add.active = modded && list.size() < 20;

        addRenderableWidget(Button.builder(Component.literal(Lang.t("Back", "Zurück")), b -> onClose())
                .bounds(fx + 156, by, 118, 20).build());
        Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            page++;
            rebuildWidgets();
        }).bounds(fx + 278, by, 30, 20).build());
        next.active = page < pages - 1;
    }

    private void toggle(int i) {
        List<RegularEntry> copy = copyList();
        // Flips the flag only in the copy; the row shows its new state once the server sends the
        // list back.
        copy.get(i).enabled = !copy.get(i).enabled;
        sendList(copy);
    }

    private void fire(int i) {
        BelroNo.CHANNEL.sendToServer(new ActionPacket(4, i));
    }

    private void delete(int i) {
        if (pendingDelete != i) {
            // Clicking delete on a different row moves the arm to that row instead of deleting.
            pendingDelete = i; // first click arms, second deletes
            rebuildWidgets();
            return;
        }
        List<RegularEntry> copy = copyList();
        // Removes by position in the full list, not the page, since idx is the absolute index.
        copy.remove(i);
        pendingDelete = -1;
        sendList(copy);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g);
        int cx = this.width / 2;
        g.drawCenteredString(this.font, Lang.t("Regular announcements (OP)", "Regelmäßige Ankündigungen (OP)"), cx, top, 0xFFFFFFFF);
        if (!status.isEmpty()) g.drawCenteredString(this.font, status, cx, top + 14, statusOk ? 0xFF55FF55 : 0xFFFF5555);
        int start = page * rows;
        int end = Math.min(list.size(), start + rows);
        if (list.isEmpty()) {
            g.drawCenteredString(this.font, Lang.t("No regular announcements yet. Click \"+ New\".", "Noch keine. Klick auf \"+ Neu\"."), cx, listY + 20, 0xFFA0A0A0);
        }
        for (int i = start; i < end; i++) {
            int y = listY + (i - start) * ROW_H;
            RegularEntry e = list.get(i);
            // Row text starts right of the toggle button and colour bar and is cut to 162 pixels
            // so it ends before the show button.
            int textX = fx + 46, maxW = 162;
            int nameColor = e.enabled ? 0xFFFFFFFF : 0xFF808080;
            g.drawString(this.font, fit(e.name, maxW), textX, y + 4, nameColor, false);
            String info = Lang.t("every ", "alle ") + e.intervalMinutes + " min"
                    + (e.title.isEmpty() ? "" : "  -  " + e.title)
                    + (e.image.isEmpty() ? "" : "  [" + Lang.t("pic", "Bild") + "]");
            g.drawString(this.font, fit(info, maxW), textX, y + 15, 0xFF909090, false);
            // A 2-pixel bar in the entry's colour, forced opaque, between the toggle button and
            // the text.
            g.fill(fx + 42, y + 3, fx + 44, y + 23, 0xFF000000 | (e.color & 0xFFFFFF));
        }
        int pages = Math.max(1, (list.size() + rows - 1) / rows);
        g.drawCenteredString(this.font, (page + 1) + " / " + pages, cx, listY + rows * ROW_H + 3, 0xFF808080);
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Cuts text to the given pixel width, ending in "..." when shortened. */
    private String fit(String text, int maxW) {
        if (this.font.width(text) <= maxW) return text;
        // Leaves room for the three dots, so the shortened text including them still fits within
        // maxW.
        return this.font.plainSubstrByWidth(text, maxW - this.font.width("...")) + "...";
    }
}
