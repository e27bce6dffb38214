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
    private final int index; // -1 = new
    private final RegularEntry e;
    private final ImageControls img;
    private final long opened = System.nanoTime();

    private String intervalText;
    private String error = "";
    private EditBox hexBox;
    private Button iconBtn, soundBtn;
    private int top, fx;

    /**
     * The list screen passes a copy of the entry, so edits go straight into e and Cancel only has
     * to switch screens for them to be dropped.
     */
    RegularEditScreen(RegularScreen parent, int index, RegularEntry e) {
        super(Component.m_237113_("Pretty Announcer"));
        this.parent = parent;
        this.index = index;
        this.e = e;
        this.img = new ImageControls(e.image, e.imageSlot, e.imageSize);
        // Kept as text and parsed only on Save, so an empty or half-typed box is not rejected
        // while typing.
        this.intervalText = Integer.toString(e.intervalMinutes);
    }

    RegularScreen parentScreen() {
        return parent;
    }

    @Override
    protected void m_7856_() {
        top = Math.max(2, (this.f_96544_ - 262) / 2);
        fx = this.f_96543_ / 2 - 150;
        EditBox name = new EditBox(this.f_96547_, fx, top + 78, 164, 18, Component.m_237113_("Name"));
        name.m_94199_(40);
        name.m_94144_(e.name);
        name.m_94151_(v -> e.name = v);
        m_142416_(name);

        EditBox interval = new EditBox(this.f_96547_, fx + 170, top + 78, 130, 18, Component.m_237113_("Minutes"));
        interval.m_94199_(5);
        // At most five digits, so the value stays at or below 99999 and parseInt in save() cannot
        // overflow. An empty box still fails to parse there.
        interval.m_94153_(s -> s.matches("\\d{0,5}"));
        interval.m_94144_(intervalText);
        interval.m_94151_(v -> intervalText = v);
        m_142416_(interval);

        EditBox title = new EditBox(this.f_96547_, fx, top + 108, 300, 18, Component.m_237113_("Title"));
        title.m_94199_(60);
        title.m_94144_(e.title);
        title.m_94151_(v -> e.title = v);
        m_142416_(title);

        EditBox message = new EditBox(this.f_96547_, fx, top + 138, 300, 18, Component.m_237113_("Message"));
        message.m_94199_(200);
        message.m_94144_(e.message);
        message.m_94151_(v -> e.message = v);
        m_142416_(message);

        hexBox = new EditBox(this.f_96547_, fx + 190, top + 167, 80, 20, Component.m_237113_("Colour"));
        hexBox.m_94199_(7);
        // The filter admits partial codes while typing. The listener below only adopts values that
        // parse to a non-negative colour.
        hexBox.m_94153_(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
        hexBox.m_94144_(ColorUtil.hex(e.color));
        hexBox.m_94151_(v -> {
            int c = ColorUtil.parse(v, -1);
            if (c >= 0) e.color = c; // keep last good colour while half-typed
        });
        m_142416_(hexBox);

        iconBtn = m_142416_(Button.m_253074_(iconLabel(), b -> {
            // Cycles 0, 1, 2, 0, the same three values that iconLabel() names and sanitize()
            // allows.
            e.icon = (e.icon + 1) % 3;
            iconBtn.m_93666_(iconLabel());
        }).m_252987_(fx, top + 190, 96, 20).m_253136_());

        soundBtn = m_142416_(Button.m_253074_(soundLabel(), b -> {
            e.sound = !e.sound;
            soundBtn.m_93666_(soundLabel());
        }).m_252987_(fx + 100, top + 190, 96, 20).m_253136_());

        // The starting value is bounded to 3..60 so the slider position stays inside 0..1.
        m_142416_(new SecondsSlider(fx + 200, top + 190, 100, 20,
                Mth.m_14045_(e.displaySeconds, 3, 60), v -> e.displaySeconds = v));

        // Image fields live in ImageControls until Save copies them into e.
        img.build(this::m_142416_, fx, top + 214, 300);

        m_142416_(Button.m_253074_(Component.m_237113_(Lang.t("Save", "Speichern")),
                b -> save()).m_252987_(fx, top + 238, 148, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(Lang.t("Cancel", "Abbrechen")),
                b -> m_7379_()).m_252987_(fx + 152, top + 238, 148, 20).m_253136_());
    }

    private Component iconLabel() {
        String name = switch (e.icon) {
            case 0 -> Lang.t("Warning", "Warnung");
            case 1 -> "Info";
            default -> Lang.t("None", "Keins");
        };
        return Component.m_237113_(Lang.t("Icon: ", "Symbol: ") + name);
    }

    private Component soundLabel() {
        return Component.m_237113_(e.sound ? Lang.t("Sound: ON", "Ton: AN") : Lang.t("Sound: OFF", "Ton: AUS"));
    }

    private void save() {
        int minutes;
        try {
            // Surrounding spaces are allowed. The checks below run in order and stop at the first
            // error message.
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
        // e is only updated after every check has passed, so a rejected save leaves
        // intervalMinutes as it was.
        e.intervalMinutes = minutes;
        e.image = img.image;
        e.imageSlot = img.slot;
        e.imageSize = img.size;
        parent.applyEdit(index, e); // sends the whole list back to the server
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Swatches are 18 pixels wide on a 22-pixel pitch. For example, preset 3 starts at fx + 66.
     */
    private int swatchX(int i) {
        return fx + i * 22;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Swatch hits are tested before the widgets get the click, so a click on a swatch is
        // consumed here.
        if (button == 0) {
            for (int i = 0; i < ColorUtil.PRESETS.length; i++) {
                int sx = swatchX(i), sy = top + 168;
                if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) {
                    e.color = ColorUtil.PRESETS[i];
                    hexBox.m_94144_(ColorUtil.hex(e.color));
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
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
        int[] m = ClientOverlay.measure(this.f_96543_, v);
        // Shrinks the preview so that m[1] + 4 fits in 62 pixels, and never enlarges it. For
        // example, m[1] = 120 gives f = 0.5.
        float f = Math.min(1f, 62f / (m[1] + 4f));
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(f, f, 1f);
        // Top and width are divided by f so that, once scaled, the preview starts at top + 2 and
        // spans the screen width.
        v.top = (int) ((top + 2) / f);
        ClientOverlay.draw(g, (int) (this.f_96543_ / f), v);
        g.m_280168_().m_85849_();

        int labelColor = 0xFFA0A0A0;
        g.m_280056_(this.f_96547_, Lang.t("Name", "Name"), fx, top + 68, labelColor, false);
        g.m_280056_(this.f_96547_, Lang.t("Show every ... minutes", "Anzeigen alle ... Minuten"), fx + 170, top + 68, labelColor, false);
        g.m_280056_(this.f_96547_, Lang.t("Title", "Titel"), fx, top + 98, labelColor, false);
        g.m_280056_(this.f_96547_, Lang.t("Message", "Nachricht"), fx, top + 128, labelColor, false);
        g.m_280056_(this.f_96547_, Lang.t("Colour (click or type a hex code)", "Farbe (anklicken oder Hex-Code)"), fx, top + 158, labelColor, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Swatches and the error line are drawn after the widgets, on top of anything they share.
        for (int i = 0; i < ColorUtil.PRESETS.length; i++) {
            int sx = swatchX(i), sy = top + 168, rgb = ColorUtil.PRESETS[i];
            // Only the RGB part is compared, so a colour with alpha bits set still highlights its
            // preset.
            if ((e.color & 0xFFFFFF) == rgb) {
                g.m_280509_(sx - 2, sy - 2, sx + 20, sy + 20, 0xFFFFFFFF);
            }
            g.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF000000 | rgb);
        }
        if (!error.isEmpty()) {
            g.m_280137_(this.f_96547_, error, this.f_96543_ / 2, this.f_96544_ - 12, 0xFFFF5555);
        }
    }

    /** 3–60 seconds, snapping to whole seconds. */
    private static final class SecondsSlider extends AbstractSliderButton {
        private final Consumer<Integer> onChange;

        SecondsSlider(int x, int y, int w, int h, int value, Consumer<Integer> onChange) {
            // Maps 3..60 seconds onto 0..1. For example, 10 s gives 7 / 57, about 0.123.
            super(x, y, w, h, Component.m_237119_(), (value - 3) / 57.0);
            this.onChange = onChange;
            // Sets the label once for the starting value.
            m_5695_();
        }

        private int seconds() {
            // Inverse of the constructor's mapping, rounded to whole seconds: 0.123 * 57 is about
            // 7, so 10 s.
            return 3 + (int) Math.round(f_93577_ * 57.0);
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237113_(Lang.t("Show ", "Dauer ") + seconds() + " s"));
        }

        @Override
        protected void m_5697_() {
            onChange.accept(seconds());
        }
    }
}
