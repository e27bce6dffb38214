/*
 * OP screen for editing the server's restart announcement settings and for starting or cancelling
 * a countdown. The constructor asks the server for the current config, and receive() later copies
 * the reply into the String and boolean fields and rebuilds the widgets. init() lays out edit
 * boxes whose responders write every keystroke back into those same fields, so a rebuild keeps
 * what was typed. save() and startCountdown() validate the numeric text and send packets, while
 * extractRenderState() draws the header, the next-restart line, the status line and the clipped
 * field labels each frame.
 */
package dev.belrono;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * OP screen to edit the restart schedule, countdown timing, display, sound and the
 * announcement texts, and to start or cancel a countdown on the server.
 */
public final class ServerSettingsScreen extends Screen {
    /**
     * Screen restored by onClose, so Back and Escape return to where this screen was opened from.
     */
    private final Screen parent;
    /**
     * Filled by init and cleared at its start, so a rebuild from receive() does not duplicate
     * labels; drawn every frame by extractRenderState.
     */
    private final List<Label> labels = new ArrayList<>();

    // Editable fields, mirrored by the text boxes.
    private String times = "";
    private String mins = "";
    private String zone = "";
    /**
     * Kept as text so the box can hold anything typed; it is only parsed to an int in save().
     */
    private String secs = "20";
    private String title = "";
    private String message = "";
    private String restarting = "";
    private String countdownMinutes = "10";
    private boolean sound = true;
    /**
     * Next-restart text from the server, drawn in grey under the heading only when non-empty.
     */
    private String next = "";
    /**
     * An empty value hides the status line; statusOk picks green or red.
     */
    private String status;
    private boolean statusOk = true;
    /**
     * Set by init and read by extractRenderState so the heading rows line up with the widgets.
     */
    private int top;
    /**
     * Kept in a field so the button's own click handler can change its label after toggling.
     */
    private Button soundBtn;

    public ServerSettingsScreen(Screen parent) {
        super(Component.literal("Pretty Announcer"));
        this.parent = parent;
        // This text stays visible until receive() replaces or clears it.
        this.status = Lang.t("Loading the server settings...", "Server-Einstellungen werden geladen...");
        // Ask the server for the current settings; it will answer with a packet.
        ClientPacketDistributor.sendToServer(new ActionPacket(ActionPacket.REQUEST_CONFIG, 0));
    }

    /* --- called when the server answers --- */
    public void receive(ConfigPacket p) {
        times = p.restartTimes;
        mins = p.warningMinutes;
        zone = p.timeZone;
        // The box edits text, so the int from the packet is turned back into a string here.
        secs = Integer.toString(p.displaySeconds);
        sound = p.sound;
        title = p.title;
        message = p.message;
        restarting = p.restartingMessage;
        next = p.next;
        // An empty info only clears the text and leaves statusOk as it was; a non-empty info
        // replaces both.
        if (p.info.isEmpty()) {
            status = "";
        } else {
            status = p.info;
            statusOk = p.ok;
        }
        // Rebuild the widgets so the text boxes show the freshly received values.
        rebuildWidgets();
    }

    /**
     * No widget rebuild is needed, because extractRenderState reads status and statusOk on every
     * frame.
     */
    public void setStatus(String text, boolean ok) {
        this.status = text;
        this.statusOk = ok;
    }

    /**
     * The responder is attached after setValue, so filling in the initial value does not call back
     * into the field.
     */
    private EditBox box(int x, int y, int w, int h, String value, int maxLength, Consumer<String> onChange) {
        EditBox b = new EditBox(this.font, x, y, w, h, Component.empty());
        b.setMaxLength(maxLength);
        b.setValue(value);
        b.setResponder(onChange);
        addRenderableWidget(b);
        return b;
    }

    @Override
    protected void init() {
        labels.clear();
        // Center the block of content vertically (total height about 258 px).
        top = Math.max(2, (this.height - 258) / 2);

        // Two columns of 156 px with an 8 px gap span 320 px centred; for a width of 854, fx = 267
        // and rx = 431.
        int fx = this.width / 2 - 160;
        int half = 156;
        int rx = fx + half + 8;
        // The first 36 px below top hold the heading, next and status rows drawn at top, top+12
        // and top+24.
        int y = top + 36;

        labels.add(new Label(Lang.t("Restart times (HH:MM)", "Neustart-Zeiten (HH:MM)"), fx, y, half));
        box(fx, y + 10, half, 18, times, 200, s -> times = s);
        labels.add(new Label(Lang.t("Warn minutes before (10, 5)", "Warnen vor Restart (Min.)"), rx, y, half));
        box(rx, y + 10, half, 18, mins, 100, s -> mins = s);
        // Each row is 30 px: the label at y and an 18 px box 10 px below it.
        y += 30;

        labels.add(new Label(Lang.t("Time zone (empty = server)", "Zeitzone (leer = Server)"), fx, y, half));
        box(fx, y + 10, half, 18, zone, 64, s -> zone = s);
        labels.add(new Label(Lang.t("Seconds shown", "Anzeigedauer (Sek.)"), rx, y, half));
        box(rx, y + 10, half, 18, secs, 3, s -> secs = s);
        y += 30;

        labels.add(new Label(Lang.t("Title", "Titel"), fx, y, 320));
        box(fx, y + 10, 320, 18, title, 100, s -> title = s);
        y += 30;

        labels.add(new Label(Lang.t("Text while the countdown runs", "Text w\u00e4hrend des Countdowns"), fx, y, 320));
        box(fx, y + 10, 320, 18, message, 250, s -> message = s);
        y += 30;

        labels.add(new Label(Lang.t("Text when the restart starts", "Text beim Neustart"), fx, y, 320));
        box(fx, y + 10, 320, 18, restarting, 250, s -> restarting = s);
        y += 30;

        // Toggling only changes the local value; the server sees it only when Save sends the whole
        // config.
        soundBtn = Button.builder(soundLabel(), b -> {
            sound = !sound;
            soundBtn.setMessage(soundLabel());
        }).bounds(fx, y, half, 20).build();
        addRenderableWidget(soundBtn);

        addRenderableWidget(Button.builder(Component.literal(Lang.t("Save to server", "Auf Server speichern")), b -> save())
                .bounds(rx, y, half, 20).build());
        y += 24;

        // The minutes box (46 px), Start (130 px at +50) and Cancel (136 px at +184) together fill
        // the same 320 px width.
        box(fx, y, 46, 20, countdownMinutes, 4, s -> countdownMinutes = s);
        addRenderableWidget(Button.builder(Component.literal(Lang.t("Start countdown (min.)", "Countdown starten (Min.)")), b -> startCountdown())
                .bounds(fx + 50, y, 130, 20).build());
        addRenderableWidget(Button.builder(Component.literal(Lang.t("Cancel countdown", "Countdown abbrechen")), b -> ClientPacketDistributor.sendToServer(new ActionPacket(ActionPacket.CANCEL_COUNTDOWN, 0)))
                .bounds(fx + 184, y, 136, 20).build());
        y += 24;

        addRenderableWidget(Button.builder(Component.literal(Lang.t("Back", "Zur\u00fcck")), b -> onClose())
                .bounds(fx, y, 320, 20).build());
    }

    private Component soundLabel() {
        return Component.literal(sound ? Lang.t("Sound: ON", "Ton: AN") : Lang.t("Sound: OFF", "Ton: AUS"));
    }

    private void save() {
        int s;
        try {
            // Surrounding spaces are allowed; empty or non-numeric text shows a red error and
            // sends nothing.
            s = Integer.parseInt(secs.trim());
        } catch (NumberFormatException e) {
            setStatus(Lang.t("\"Seconds shown\" must be a number.", "\"Anzeigedauer\" muss eine Zahl sein."), false);
            return;
        }
        // Only the seconds field is checked; the other texts go to the server exactly as typed.
        ClientPacketDistributor.sendToServer(new ConfigPacket(times, mins, zone, s, sound, title, message, restarting, "", "", true));
        // This stays shown until the server's reply or a status update replaces it.
        setStatus(Lang.t("Saving...", "Speichere..."), true);
    }

    private void startCountdown() {
        int m;
        try {
            // Same parsing as save(): " 5 " gives 5, while "" or "5m" shows an error and no packet
            // is sent.
            m = Integer.parseInt(countdownMinutes.trim());
        } catch (NumberFormatException e) {
            setStatus(Lang.t("Enter the minutes as a number.", "Gib die Minuten als Zahl ein."), false);
            return;
        }
        ClientPacketDistributor.sendToServer(new ActionPacket(ActionPacket.START_COUNTDOWN, m));
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int cx = this.width / 2;

        g.centeredText(this.font, Lang.t("Server restart announcements (OP)", "Server-Restart-Ank\u00fcndigungen (OP)"), cx, top, 0xFFFFFFFF);

        if (!next.isEmpty()) {
            g.centeredText(this.font, next, cx, top + 12, 0xFFA0A0A0);
        }
        if (!status.isEmpty()) {
            g.centeredText(this.font, status, cx, top + 24, statusOk ? 0xFF55FF55 : 0xFFFF5555);
        }

        // Field labels, clipped to their column width.
        for (Label l : labels) {
            // A label wider than its column is cut to the longest prefix that fits maxWidth
            // pixels.
            String t = this.font.width(l.text()) > l.maxWidth()
                    ? this.font.plainSubstrByWidth(l.text(), l.maxWidth())
                    : l.text();
            g.text(this.font, t, l.x(), l.y(), 0xFFA0A0A0, false);
        }
    }

    /**
     * Position and clip width for one field caption, computed in init and used only for drawing.
     */
    private record Label(String text, int x, int y, int maxWidth) {
    }
}
