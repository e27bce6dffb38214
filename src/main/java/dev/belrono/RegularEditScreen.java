/*
 * Edits one recurring announcement on a copy handed in by RegularScreen, showing a scaled live
 * preview of the overlay above the form. The name, title, message, colour, icon, sound and
 * display-time widgets write straight into that copy as they change. The interval text and the
 * image controls are held apart and only copied in by save. Save checks the inputs in a fixed
 * order and passes the entry to the parent's applyEdit. Cancel or Escape returns to the parent
 * without calling applyEdit, so the copy is dropped.
 */
package dev.belrono;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Add/edit one regular announcement: name, interval (minutes), title, body,
 * colour (presets + hex), icon, duration, sound, image. Cancel discards.
 */
public final class RegularEditScreen extends Screen {
    private final RegularScreen parent;
    /**
     * Position of the entry in the parent's list; -1 makes applyEdit append instead of replace.
     */
    private final int index; // -1 = new
    private final RegularEntry e;
    private final ImageControls img;
    /**
     * Start time in nanoseconds, fed to the preview as elapsed seconds so its animation runs from
     * when the screen opened.
     */
    private final long opened = System.nanoTime();

    /**
     * Raw interval text, kept as a string so an empty or half-typed field survives rebuilds; it is
     * only parsed in save.
     */
    private String intervalText;
    private String error = "";
    private EditBox hexBox;
    private Button iconBtn, soundBtn;
    /**
     * Top edge of the form and left edge of its 300-pixel column, set in init and shared by render
     * and the swatch hit test.
     */
    private int top, fx;

    RegularEditScreen(RegularScreen parent, int index, RegularEntry e) {
        super(Component.literal("Pretty Announcer"));
        this.parent = parent;
        this.index = index;
        this.e = e;
        this.img = new ImageControls(e.image, e.imageSlot, e.imageSize);
        this.intervalText = Integer.toString(e.intervalMinutes);
    }

    RegularScreen parentScreen() {
        return parent;
    }

    @Override
    protected void init() {
        // Centres a form 262 pixels tall, but never closer than 2 pixels to the top edge.
        top = Math.max(2, (this.height - 262) / 2);
        // Centres the 300-pixel column: its left edge sits 150 pixels left of the middle.
        fx = this.width / 2 - 150;
        EditBox name = new EditBox(this.font, fx, top + 78, 164, 18, Component.literal("Name"));
        name.setMaxLength(40);
        name.setValue(e.name);
        name.setResponder(v -> e.name = v);
        addRenderableWidget(name);

        EditBox interval = new EditBox(this.font, fx + 170, top + 78, 130, 18, Component.literal("Minutes"));
        interval.setMaxLength(5);
        // Digits only and at most five, so the field can hold 0 to 99999; zero and empty are
        // rejected in save.
        interval.setFilter(s -> s.matches("\\d{0,5}"));
        interval.setValue(intervalText);
        interval.setResponder(v -> intervalText = v);
        addRenderableWidget(interval);

        EditBox title = new EditBox(this.font, fx, top + 108, 300, 18, Component.literal("Title"));
        title.setMaxLength(60);
        title.setValue(e.title);
        title.setResponder(v -> e.title = v);
        addRenderableWidget(title);

        EditBox message = new EditBox(this.font, fx, top + 138, 300, 18, Component.literal("Message"));
        message.setMaxLength(200);
        message.setValue(e.message);
        message.setResponder(v -> e.message = v);
        addRenderableWidget(message);

        hexBox = new EditBox(this.font, fx + 190, top + 167, 80, 20, Component.literal("Colour"));
        hexBox.setMaxLength(7);
        // Accepts partial hex codes with an optional leading #, so the box can be typed one digit
        // at a time.
        hexBox.setFilter(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
        hexBox.setValue(ColorUtil.hex(e.color));
        hexBox.setResponder(v -> {
            int c = ColorUtil.parse(v, -1);
            if (c >= 0) e.color = c; // keep last good colour while half-typed
        });
        addRenderableWidget(hexBox);

        iconBtn = addRenderableWidget(Button.builder(iconLabel(), b -> {
            // Cycles 0, 1, 2, 0; iconLabel shows 0 as warning, 1 as info and anything else as
            // none.
            e.icon = (e.icon + 1) % 3;
            iconBtn.setMessage(iconLabel());
        }).bounds(fx, top + 190, 96, 20).build());

        soundBtn = addRenderableWidget(Button.builder(soundLabel(), b -> {
            e.sound = !e.sound;
            soundBtn.setMessage(soundLabel());
        }).bounds(fx + 100, top + 190, 96, 20).build());

        // The slider only covers 3 to 60 seconds, so a stored value outside that range opens
        // clamped; e.displaySeconds itself only changes once the slider is moved.
        addRenderableWidget(new SecondsSlider(fx + 200, top + 190, 100, 20,
                Mth.clamp(e.displaySeconds, 3, 60), v -> e.displaySeconds = v));

        // Image controls are placed below the icon row and report back only through img's fields,
        // which save copies into the entry.
        img.build(this::addRenderableWidget, fx, top + 214, 300);

        addRenderableWidget(Button.builder(Component.literal(Lang.t("Save", "Speichern")),
                b -> save()).bounds(fx, top + 238, 148, 20).build());
        addRenderableWidget(Button.builder(Component.literal(Lang.t("Cancel", "Abbrechen")),
                b -> onClose()).bounds(fx + 152, top + 238, 148, 20).build());
    }

    private Component iconLabel() {
        String name = switch (e.icon) {
            case 0 -> Lang.t("Warning", "Warnung");
            case 1 -> "Info";
            default -> Lang.t("None", "Keins");
        };
        return Component.literal(Lang.t("Icon: ", "Symbol: ") + name);
    }

    private Component soundLabel() {
        return Component.literal(e.sound ? Lang.t("Sound: ON", "Ton: AN") : Lang.t("Sound: OFF", "Ton: AUS"));
    }

    /**
     * Checks run in order and the first failure sets error and returns, leaving the screen open;
     * for example an empty interval field fails parseInt and reports the number message before
     * name or text are checked.
     */
    private void save() {
        int minutes;
        try {
            minutes = Integer.parseInt(intervalText.trim());
        } catch (NumberFormatException ex) {
            error = Lang.t("\"Every ... minutes\" must be a number.", "\"Alle ... Minuten\" muss eine Zahl sein.");
            return;
        }
        if (minutes < 1) {
            error = Lang.t("The interval must be at least 1 minute.", "Das Intervall muss mindestens 1 Minute sein.");
            return;
        }
        if (e.name.isBlank()) {
            error = Lang.t("Give the announcement a name.", "Gib der Ankündigung einen Namen.");
            return;
        }
        if (e.title.isBlank() && e.message.isBlank()) {
            error = Lang.t("Write a title or a message.", "Schreib einen Titel oder eine Nachricht.");
            return;
        }
        // Only now are the interval and image settings written into the entry; the text fields
        // were already updated live by their responders.
        e.intervalMinutes = minutes;
        e.image = img.image;
        e.imageSlot = img.slot;
        e.imageSize = img.size;
        parent.applyEdit(index, e); // sends the whole list back to the server
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Swatches are 18 pixels wide with a 4-pixel gap, so swatch 2 starts at fx + 44.
     */
    private int swatchX(int i) {
        return fx + i * 22;
    }

    /**
     * A left click inside a swatch sets the colour, writes its hex code into the box and returns
     * true, so the click is consumed before reaching the widgets.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            for (int i = 0; i < ColorUtil.PRESETS.length; i++) {
                int sx = swatchX(i), sy = top + 168;
                if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) {
                    e.color = ColorUtil.PRESETS[i];
                    hexBox.setValue(ColorUtil.hex(e.color));
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g);
        ClientImages.ensure(img.image);

        ClientOverlay.View v = new ClientOverlay.View();
        v.title = e.title;
        v.message = e.message;
        v.color = e.color;
        v.icon = e.icon;
        v.time = (System.nanoTime() - opened) / 1e9;
        v.imageHash = ClientImages.hashOf(img.image);
        v.imageSlot = img.slot;
        v.imageSize = img.size;
        // The preview is scaled so that m[1] plus 4 pixels fits into 62 pixels and is never
        // enlarged; for m[1] = 120 the factor is 62 / 124 = 0.5.
        int[] m = ClientOverlay.measure(this.width, v);
        float f = Math.min(1f, 62f / (m[1] + 4f));
        g.pose().pushPose();
        g.pose().scale(f, f, 1f);
        // Drawing happens in scaled space, so the top and the width are divided by f; with f = 0.5
        // and top = 10, v.top becomes 24 and lands at 12 on screen.
        v.top = (int) ((top + 2) / f);
        ClientOverlay.draw(g, (int) (this.width / f), v);
        g.pose().popPose();

        int labelColor = 0xFFA0A0A0;
        g.drawString(this.font, Lang.t("Name", "Name"), fx, top + 68, labelColor, false);
        g.drawString(this.font, Lang.t("Show every ... minutes", "Anzeigen alle ... Minuten"), fx + 170, top + 68, labelColor, false);
        g.drawString(this.font, Lang.t("Title", "Titel"), fx, top + 98, labelColor, false);
        g.drawString(this.font, Lang.t("Message", "Nachricht"), fx, top + 128, labelColor, false);
        g.drawString(this.font, Lang.t("Colour (click or type a hex code)", "Farbe (anklicken oder Hex-Code)"), fx, top + 158, labelColor, false);

        // Swatches are drawn after the widgets so they stay on top.
        super.render(g, mouseX, mouseY, partialTick);

        for (int i = 0; i < ColorUtil.PRESETS.length; i++) {
            int sx = swatchX(i), sy = top + 168, rgb = ColorUtil.PRESETS[i];
            // Only the low 24 bits are compared, so the selected preset gets a 2-pixel white frame
            // no matter what the upper byte holds.
            if ((e.color & 0xFFFFFF) == rgb) {
                g.fill(sx - 2, sy - 2, sx + 20, sy + 20, 0xFFFFFFFF);
            }
            g.fill(sx, sy, sx + 18, sy + 18, 0xFF000000 | rgb);
        }
        if (!error.isEmpty()) {
            g.drawCenteredString(this.font, error, this.width / 2, this.height - 12, 0xFFFF5555);
        }
    }

    /** 3–60 seconds, snapping to whole seconds. */
    private static final class SecondsSlider extends AbstractSliderButton {
        private final Consumer<Integer> onChange;

        SecondsSlider(int x, int y, int w, int h, int value, Consumer<Integer> onChange) {
            // Converts seconds to the slider's fraction; 10 seconds gives 7 / 57, about 0.123.
            super(x, y, w, h, Component.empty(), (value - 3) / 57.0);
            this.onChange = onChange;
            updateMessage();
        }

        private int seconds() {
            // Rounds back to a whole second: 0.123 * 57 is about 7.0, which rounds to 7 and gives
            // 10 seconds.
            return 3 + (int) Math.round(value * 57.0);
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(Lang.t("Show ", "Dauer ") + seconds() + " s"));
        }

        @Override
        protected void applyValue() {
            onChange.accept(seconds());
        }
    }
}
