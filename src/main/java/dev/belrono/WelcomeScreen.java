/*
 * Shows a server's welcome message and numbered rules in a centred panel and, when acceptance is
 * required and not yet given, keeps the player here until they accept or decline. init derives the
 * panel geometry and wraps every rule into fixed-height rows. The scroll handlers move a pixel
 * offset and latch readToEnd once the bottom is reached. tick re-evaluates the Accept button from
 * the tick-box, that latch and the minimum read timer. respond or onClose then reports the choice
 * to the server with the rules version.
 */
package dev.belrono;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Scrollable rules screen. Every rule line becomes its own row with a fixed
 * width; long rules word wrap onto further lines indented past the number.
 */
public final class WelcomeScreen extends Screen {

    private static final int PANEL_W = 340;
    private static final int LINE_H = 11;

    /**
     * number is set only on the first wrapped row of a rule and is null on its continuation rows,
     * so each row is exactly LINE_H tall.
     */
    private record RuleLine(String number, FormattedCharSequence text) {}

    private final WelcomePacket data;
    /**
     * Taken at construction rather than in init, so a resize that re-runs init does not restart
     * the minimum read timer.
     */
    private final long openedNanos = System.nanoTime();
    private final List<RuleLine> lines = new ArrayList<>();
    private List<FormattedCharSequence> messageLines = List.of();
    private int px;
    private int pw;
    private int panelTop;
    private int panelBottom;
    private int boxTop;
    private int boxBottom;
    /**
     * Pixel offset into the rule rows, kept within 0..maxScroll().
     */
    private double scroll;
    /**
     * Latched: once set it is never cleared, even if the player scrolls back up.
     */
    private boolean readToEnd;
    private boolean confirmed;

    private Button acceptBtn;

    public WelcomeScreen(WelcomePacket data) {
        super(Component.literal(data.title));
        this.data = data;
    }

    /**
     * True only when the server requires acceptance and this player has not accepted yet; this
     * drives the footer size, the widgets, Esc handling and the hint.
     */
    private boolean mustAccept() {
        return data.requireAccept && !data.alreadyAccepted;
    }

    @Override
    protected void init() {
        // For example, a 300-pixel-wide window gives pw 280, px 10 and a text width of 256.
        this.pw = Math.min(PANEL_W, this.width - 20);
        this.px = (this.width - this.pw) / 2;
        int textW = this.pw - 24;

        // welcome message (capped to 4 lines)
        this.messageLines = this.font.split(Component.literal(data.message), textW);
        if (this.messageLines.size() > 4) this.messageLines = this.messageLines.subList(0, 4);

        // rules, each wrapped to the column width; continuation lines are indented
        this.lines.clear();
        for (int i = 0; i < data.rules.size(); i++) {
            String number = (i + 1) + ".";
            // Every rule gets the same indent, measured for a two-digit number, so text columns
            // line up for rules 1 to 99.
            int indent = this.font.width("00.") + 4;
            List<FormattedCharSequence> wrapped = this.font.split(
                    Component.literal(data.rules.get(i)), textW - 8 - indent);
            for (int j = 0; j < wrapped.size(); j++) {
                this.lines.add(new RuleLine(j == 0 ? number : null, wrapped.get(j)));
            }
        }

        // At a height of 240, height/10 is 24, which lies inside 6..30, so the panel starts at 24.
        this.panelTop = Math.max(6, Math.min(30, this.height / 10));
        this.panelBottom = this.height - 6;
        // 34 pixels for the title, 10 per message line and 16 for the section label; with two
        // message lines and panelTop 24, boxTop is 94.
        this.boxTop = this.panelTop + 34 + this.messageLines.size() * 10 + 16;
        // footer reserves room for the tick-box plus the two buttons
        int footer = mustAccept() ? 68 : 32;
        // The box keeps a height of at least 30 even if the footer would overlap it on a very
        // short window.
        this.boxBottom = Math.max(this.boxTop + 30, this.panelBottom - footer);
        // Re-clamped because a resize can shrink maxScroll below the old offset; if all rows now
        // fit, updateReadToEnd latches at once.
        this.scroll = Mth.clamp(this.scroll, 0, this.maxScroll());
        this.updateReadToEnd();

        int by = this.panelBottom - 26;
        int bw = (this.pw - 30) / 2;
        if (this.mustAccept()) {
            this.addRenderableWidget(Checkbox.builder(
                    Component.literal(Lang.t("I have read and understood the rules",
                            "Ich habe die Regeln gelesen und verstanden")), this.font)
                    .pos(this.px + 12, this.boxBottom + 6)
                    .selected(this.confirmed)
                    .onValueChange((box, value) -> this.confirmed = value)
                    .build());
            this.acceptBtn = this.addRenderableWidget(Button.builder(Component.empty(),
                    b -> this.respond(true)).bounds(this.px + 12, by, bw, 20).build());
            this.addRenderableWidget(Button.builder(
                    Component.literal(Lang.t("Decline", "Ablehnen")).withStyle(ChatFormatting.RED),
                    b -> this.respond(false)).bounds(this.px + this.pw - 12 - bw, by, bw, 20).build());
            this.updateAcceptButton();
        } else {
            String label = data.alreadyAccepted ? Lang.t("Close", "Schließen") : "OK";
            this.addRenderableWidget(Button.builder(Component.literal(label),
                    b -> this.onClose()).bounds(this.width / 2 - 60, by, 120, 20).build());
        }
    }

    private int secondsLeft() {
        double elapsed = (System.nanoTime() - this.openedNanos) / 1_000_000_000.0;
        // Rounded up, so with 10 required seconds and 7.2 elapsed this returns 3, and 0 once the
        // time has passed.
        return (int) Math.max(0, Math.ceil(data.minReadSeconds - elapsed));
    }

    private void updateAcceptButton() {
        if (this.acceptBtn == null) return;
        int wait = this.secondsLeft();
        // All three conditions must hold together; tick calls this every tick, so the countdown in
        // the label keeps updating.
        this.acceptBtn.active = this.confirmed && this.readToEnd && wait <= 0;
        String label = Lang.t("Accept", "Akzeptieren") + (wait > 0 ? " (" + wait + ")" : "");
        this.acceptBtn.setMessage(this.acceptBtn.active
                ? Component.literal(label).withStyle(ChatFormatting.GREEN)
                : Component.literal(label));
    }

    @Override
    public void tick() {
        this.updateAcceptButton();
    }

    private void respond(boolean accepted) {
        // Rechecks the conditions itself, since the button state is only refreshed once per tick.
        if (accepted && !(this.confirmed && this.readToEnd && this.secondsLeft() <= 0)) return;
        ClientPacketDistributor.sendToServer(new RulesResponsePacket(data.rulesVersion, accepted));
        this.minecraft.gui.setScreen(null);
    }

    // ---- enforcement: cannot be dismissed while acceptance is required ----

    @Override
    public boolean shouldCloseOnEsc() {
        return !this.mustAccept();
    }

    @Override
    public void onClose() {
        // Closing a screen that shows the rules without requiring acceptance counts as accepting,
        // but only the first time.
        if (!data.requireAccept && !data.alreadyAccepted) {
            ClientPacketDistributor.sendToServer(new RulesResponsePacket(data.rulesVersion, true));
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ---- scrolling ----

    private int maxScroll() {
        // Rows plus 8 pixels of padding; 20 rows give 228, so a 120-pixel box allows 108 pixels of
        // scrolling.
        int content = this.lines.size() * LINE_H + 8;
        return Math.max(0, content - (this.boxBottom - this.boxTop));
    }

    private void updateReadToEnd() {
        // The one-pixel tolerance absorbs fractional wheel offsets; when the content fits,
        // maxScroll is 0 and this latches immediately.
        if (this.scroll >= this.maxScroll() - 1) this.readToEnd = true;
    }

    private void scrollBy(double amount) {
        this.scroll = Mth.clamp(this.scroll + amount, 0, this.maxScroll());
        this.updateReadToEnd();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY (wheel up) moves toward the top, by two rows per notch.
        this.scrollBy(-scrollY * LINE_H * 2);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == InputConstants.KEY_Q) { this.scrollBy(LINE_H); return true; }
        if (key == InputConstants.KEY_R) { this.scrollBy(-LINE_H); return true; }
        // Pages by the box height minus one row, so one row stays visible across the jump.
        if (key == InputConstants.KEY_N) { this.scrollBy(this.boxBottom - this.boxTop - LINE_H); return true; }
        if (key == InputConstants.KEY_K) { this.scrollBy(-(this.boxBottom - this.boxTop - LINE_H)); return true; }
        return super.keyPressed(event);
    }

    // ---- rendering ----

    private int accent(int alpha) {
        // Keeps the low 24 bits of data.color and replaces the top byte with the given alpha.
        return (alpha << 24) | (data.color & 0x00FFFFFF);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);

        // panel: translucent dark glass + accent spine
        g.fillGradient(this.px, this.panelTop, this.px + this.pw, this.panelBottom, 0xE010101A, 0xD8050508);
        g.fill(this.px, this.panelTop, this.px + 3, this.panelBottom, this.accent(0xFF));
        g.fill(this.px + 3, this.panelTop, this.px + this.pw, this.panelTop + 1, this.accent(0xAA));
        g.outline(this.px, this.panelTop, this.pw, this.panelBottom - this.panelTop, 0x22FFFFFF);

        // rules box
        g.fill(this.px + 10, this.boxTop, this.px + this.pw - 10, this.boxBottom, 0x60000000);
        g.outline(this.px + 10, this.boxTop, this.pw - 20, this.boxBottom - this.boxTop, 0x30FFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int tx = this.px + 12;

        // title - drawn at double size when it fits the panel
        Component titleC = Component.literal(data.title).withStyle(ChatFormatting.BOLD);
        int tw = this.font.width(titleC);
        if (tw * 2 <= this.pw - 24) {
            g.pose().pushMatrix();
            // After the 2x scale the title spans 2*tw pixels, so starting at centre minus tw
            // centres it; with tw 60 it runs from centre-60 to centre+60.
            g.pose().translate((float) (this.width / 2.0 - tw), this.panelTop + 8);
            g.pose().scale(2F, 2F);
            g.text(this.font, titleC, 0, 0, this.accent(0xFF), true);
            g.pose().popMatrix();
        } else {
            g.centeredText(this.font, titleC, this.width / 2, this.panelTop + 12, this.accent(0xFF));
        }

        // welcome message lines
        int y = this.panelTop + 34;
        for (FormattedCharSequence line : this.messageLines) {
            g.text(this.font, line, tx, y, 0xFFC8C8C8, true);
            y += 10;
        }

        // section label over the rules box
        Component label = Component.literal(Lang.t("Server rules", "Serverregeln")).withStyle(ChatFormatting.BOLD);
        g.text(this.font, label, tx, this.boxTop - 12, this.accent(0xFF), true);

        // rules - clipped to the box, each rule line has its own row
        int indent = this.font.width("00.") + 4;
        // Inset one pixel inside the box outline, so part-visible rows are clipped without
        // covering the border.
        g.enableScissor(this.px + 11, this.boxTop + 1, this.px + this.pw - 11, this.boxBottom - 1);
        int ly = this.boxTop + 5 - (int) this.scroll;
        if (this.lines.isEmpty()) {
            g.text(this.font, Lang.t("(no rules set)", "(keine Regeln eingetragen)"), tx + 4, ly,
                    0xFF808080, false);
        }
        for (RuleLine line : this.lines) {
            // Skips rows lying wholly above or below the box; the scissor clips rows that are only
            // partly visible.
            if (ly > this.boxTop - LINE_H && ly < this.boxBottom) {
                if (line.number() != null) g.text(this.font, line.number(), tx + 4, ly, this.accent(0xFF), true);
                g.text(this.font, line.text(), tx + 4 + indent, ly, 0xFFFFFFFF, true);
            }
            ly += LINE_H;
        }
        g.disableScissor();

        // scrollbar
        int max = this.maxScroll();
        if (max > 0) {
            int trackH = this.boxBottom - this.boxTop - 4;
            // The thumb length is the visible share of the content, with a minimum of 12: a
            // 116-pixel track, a 120-pixel box and 228 pixels of content give 61.
            int thumbH = Math.max(12, trackH * (this.boxBottom - this.boxTop) / (this.lines.size() * LINE_H + 8));
            // Moves linearly with scroll/max, from the top of the track to trackH - thumbH below
            // it.
            int thumbY = this.boxTop + 2 + (int) ((trackH - thumbH) * (this.scroll / max));
            g.fill(this.px + this.pw - 15, this.boxTop + 2, this.px + this.pw - 13, this.boxBottom - 2, 0x30FFFFFF);
            g.fill(this.px + this.pw - 15, thumbY, this.px + this.pw - 13, thumbY + thumbH,
                    this.accent(0xCC));
        }

        // status hint under the rules
        if (this.mustAccept()) {
            String hint;
            // Names only the first unmet condition, in the order the Accept button checks them.
            if (!this.readToEnd) hint = Lang.t("Scroll down and read all rules.", "Scrolle nach unten und lies alle Regeln.");
            else if (!this.confirmed) hint = Lang.t("Tick the box to confirm.", "Setze das Häkchen zur Bestätigung.");
            else if (this.secondsLeft() > 0) hint = Lang.t("Please take a moment to read them.", "Bitte nimm dir kurz Zeit zum Lesen.");
            else hint = "";
            if (!hint.isEmpty()) {
                // Placed between the tick-box and the buttons inside the 68-pixel footer.
                g.centeredText(this.font, hint, this.width / 2, this.boxBottom + 30, 0xFFA0A0A0);
            }
        }
    }
}
