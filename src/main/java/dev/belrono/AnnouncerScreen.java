/*
 * Lets a player compose an announcement (title, message, color, icon, display time, sound), shows
 * it live through ClientOverlay.draw, and either sends it as a ClientAnnouncePacket or plays it
 * locally as an AnnouncePacket. The fields title through sound start from ClientConfig and are
 * kept current by widget responders, so announce, preview and rendering all read the same state.
 * The design is written back to ClientConfig whenever the screen is removed and before a preview.
 * Status lines come from local checks or, after the server answers, from ClientHooks.onStatus.
 */
package dev.belrono;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The announcement composer. */
public final class AnnouncerScreen extends Screen {

    private final Screen parent;
    /**
     * Start time in nanoseconds; the preview's animation time is the number of seconds elapsed
     * since the screen was built.
     */
    private final long opened = System.nanoTime();

    private String title;
    private String message;
    private int color;
    private int icon;
    private int seconds;
    private boolean sound;

    private String status = "";
    private boolean statusOk = true;

    private EditBox hexBox;
    private Button iconBtn;
    private Button soundBtn;
    private int top;
    private int fx;

    public AnnouncerScreen(Screen parent) {
        super(Component.literal("Pretty Announcer"));
        this.parent = parent;
        // If any of these reads throws, every field is replaced by the defaults below, including
        // fields that were already read.
        try {
            this.title = ClientConfig.TITLE.get();
            this.message = ClientConfig.MESSAGE.get();
            this.color = ColorUtil.parse(ClientConfig.COLOR.get(), 0x4FC3F7);
            this.icon = ClientConfig.ICON.get();
            this.seconds = ClientConfig.SECONDS.get();
            this.sound = ClientConfig.SOUND.get();
        } catch (Exception e) {
            // Defaults when the config values can't be read.
            this.title = "ANNOUNCEMENT";
            this.message = "Hello everyone!";
            this.color = 0x4FC3F7;
            this.icon = 1;
            this.seconds = 10;
            this.sound = true;
        }
    }

    public void setStatus(String text, boolean ok) {
        this.status = text;
        this.statusOk = ok;
    }

    @Override
    protected void init() {
        // The form is about 262 pixels tall; it is centred vertically but kept at least 2 pixels
        // from the top. Height 400 gives top 69; height 240 gives -11, which is raised to 2.
        this.top = Math.max(2, (this.height - 262) / 2);
        // Left edge of the 300-pixel column centred on screen; a width of 854 gives fx 277.
        this.fx = this.width / 2 - 150;
        int fw = 300;

        EditBox titleBox = new EditBox(this.font, this.fx, this.top + 78, fw, 20, Component.literal("Title"));
        titleBox.setMaxLength(60);
        titleBox.setValue(this.title);
        // The responder keeps title in sync on every keystroke, so announce, preview and rendering
        // never need to read the box.
        titleBox.setResponder(s -> this.title = s);
        this.addRenderableWidget(titleBox);

        EditBox messageBox = new EditBox(this.font, this.fx, this.top + 112, fw, 20, Component.literal("Message"));
        messageBox.setMaxLength(200);
        messageBox.setValue(this.message);
        messageBox.setResponder(s -> this.message = s);
        this.addRenderableWidget(messageBox);

        // HexBox refuses non-hex input; 7 characters fits a leading # plus six digits.
        this.hexBox = new HexBox(this.font, this.fx + 190, this.top + 145, 80, 20, Component.literal("Colour"));
        this.hexBox.setMaxLength(7);
        this.hexBox.setValue(ColorUtil.hex(this.color));
        this.hexBox.setResponder(s -> {
            // 0xFFFFFFFF is -1 as an int, so the c >= 0 test keeps the previous color whenever
            // parse returns the fallback or any other negative value.
            int c = ColorUtil.parse(s, 0xFFFFFFFF);
            if (c >= 0) this.color = c;
        });
        this.addRenderableWidget(this.hexBox);

        this.iconBtn = Button.builder(iconLabel(), b -> {
            // Cycles 0, 1, 2, 0, matching the three cases in iconLabel; a config value outside
            // that range is pulled back in on the first click, e.g. 5 becomes (5+1)%3 = 0.
            this.icon = (this.icon + 1) % 3;
            this.iconBtn.setMessage(iconLabel());
        }).bounds(this.fx, this.top + 168, 148, 20).build();
        this.addRenderableWidget(this.iconBtn);

        this.soundBtn = Button.builder(soundLabel(), b -> {
            this.sound = !this.sound;
            this.soundBtn.setMessage(soundLabel());
        }).bounds(this.fx + 152, this.top + 168, 148, 20).build();
        this.addRenderableWidget(this.soundBtn);

        // The clamp keeps the slider's start position inside 0..1, so a config value of 90 starts
        // the slider at 60; this.seconds itself stays 90 until the slider is moved.
        this.addRenderableWidget(new SecondsSlider(this.fx, this.top + 192, fw, 20,
                3, 60, Mth.clamp(this.seconds, 3, 60), v -> this.seconds = v));

        this.addRenderableWidget(Button.builder(Component.literal(Lang.t("Announce to everyone", "An alle ank\u00fcndigen")), b -> announce())
                .bounds(this.fx, this.top + 216, 148, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal(Lang.t("Play preview", "Vorschau abspielen")), b -> playPreview())
                .bounds(this.fx + 152, this.top + 216, 148, 20).build());

        Button settings = Button.builder(Component.literal(Lang.t("Server restart settings", "Server-Restart-Einstellungen")),
                        b -> this.minecraft.gui.setScreen(new ServerSettingsScreen(this)))
                .bounds(this.fx, this.top + 240, 148, 20).build();
        // The button is shown but inactive unless the player has permission level 2 and the server
        // has the mod. The check runs in init, so it is only re-evaluated when the screen is
        // initialised again.
        settings.active = this.minecraft != null && this.minecraft.player != null
                && BelroNo.hasPermissionLevel(this.minecraft.player, 2) && ClientHooks.serverHasMod();
        this.addRenderableWidget(settings);

        this.addRenderableWidget(Button.builder(Component.literal(Lang.t("Done", "Fertig")), b -> onClose())
                .bounds(this.fx + 152, this.top + 240, 148, 20).build());
    }

    private Component iconLabel() {
        String name;
        switch (this.icon) {
            case 0 -> name = Lang.t("Warning", "Warnung");
            case 1 -> name = "Info";
            default -> name = Lang.t("None", "Keins");
        }
        return Component.literal(Lang.t("Icon: ", "Symbol: ") + name);
    }

    private Component soundLabel() {
        return Component.literal(this.sound ? Lang.t("Sound: ON", "Ton: AN") : Lang.t("Sound: OFF", "Ton: AUS"));
    }

    private void announce() {
        // Only both blank is refused locally; a title alone or a message alone is enough to send.
        if (this.title.isBlank() && this.message.isBlank()) {
            setStatus(Lang.t("Write a title or a message first.", "Schreib zuerst einen Titel oder eine Nachricht."), false);
            return;
        }
        if (!ClientHooks.serverHasMod()) {
            setStatus(Lang.t("This server doesn't have Pretty Announcer. Use /announce instead if it has the command.",
                    "Dieser Server hat Pretty Announcer nicht."), false);
            return;
        }
        // Only sends the request; the server's answer comes back through ClientHooks.onStatus,
        // which updates this screen's status if it is still open.
        ClientPacketDistributor.sendToServer(new ClientAnnouncePacket(this.title, this.message, this.seconds,
                this.color, this.icon, this.sound));
        setStatus(Lang.t("Sent - the server checks your permission...",
                "Gesendet - der Server pr\u00fcft deine Berechtigung..."), true);
    }

    private void playPreview() {
        saveDesign();
        // Closing the screen calls removed(), which saves again, and clears the view so the
        // overlay plays over the game, not over the parent screen.
        this.minecraft.gui.setScreen(null);
        // Built locally with hide and countdown false and secondsLeft 0, so the preview is a
        // one-shot banner for the chosen seconds and never touches the network.
        ClientOverlay.accept(new AnnouncePacket(false, false, 0, this.seconds,
                this.title, this.message, this.sound, this.color, this.icon));
    }

    private void saveDesign() {
        ClientConfig.save(this.title, this.message, this.color, this.icon, this.seconds, this.sound);
    }

    @Override
    public void removed() {
        // Runs on every way out of the screen, Done and Esc included, so edits persist without a
        // separate save button.
        saveDesign();
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int swatchX(int i) {
        // Swatches are 18 pixels wide with a 4-pixel gap, a 22-pixel pitch; swatch 3 starts at fx
        // + 66.
        return this.fx + i * 22;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        if (event.button() == 0) {
            for (int i = 0; i < ColorUtil.PRESETS.length; i++) {
                int sx = swatchX(i);
                int sy = this.top + 146;
                // This hit test must match the 18x18 squares drawn in extractRenderState at top +
                // 146; change both together.
                if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) {
                    this.color = ColorUtil.PRESETS[i];
                    // Setting the hex box fires its responder, which parses the same value back
                    // into color.
                    this.hexBox.setValue(ColorUtil.hex(this.color));
                    return true;
                }
            }
        }
        // Clicks outside the swatches, and any button other than the left one, go on to the
        // widgets.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Live preview of the banner using the exact overlay rendering.
        ClientOverlay.View v = new ClientOverlay.View();
        v.title = this.title;
        v.message = this.message;
        v.color = this.color;
        v.icon = this.icon;
        v.time = (System.nanoTime() - this.opened) / 1e9;
        // The banner is drawn at the top of the form, above the first label at top + 68.
        v.top = this.top + 2;
        ClientOverlay.draw(g, this.width, v);

        int labelColor = 0xFFA0A0A0;
        g.text(this.font, Lang.t("Title", "Titel"), this.fx, this.top + 68, labelColor, false);
        g.text(this.font, Lang.t("Message", "Nachricht"), this.fx, this.top + 102, labelColor, false);
        g.text(this.font, Lang.t("Colour (click or type a hex code)", "Farbe (anklicken oder Hex-Code)"),
                this.fx, this.top + 136, labelColor, false);
        for (int i = 0; i < ColorUtil.PRESETS.length; i++) {
            int sx = swatchX(i);
            int sy = this.top + 146;
            int rgb = ColorUtil.PRESETS[i];
            // Compares RGB only, ignoring any alpha byte in color. The white square is 2 pixels
            // larger on each side and drawn first, so the swatch covers its centre and leaves a
            // border.
            if ((this.color & 0xFFFFFF) == rgb) {
                g.fill(sx - 2, sy - 2, sx + 20, sy + 20, 0xFFFFFFFF);
            }
            // Presets are stored without alpha; OR-ing in 0xFF000000 makes each swatch opaque for
            // fill.
            g.fill(sx, sy, sx + 18, sy + 18, 0xFF000000 | rgb);
        }

        if (!this.status.isEmpty()) {
            // Green for success, red for failure, centred 12 pixels above the bottom edge.
            int c = this.statusOk ? 0xFF55FF55 : 0xFFFF5555;
            g.centeredText(this.font, this.status, this.width / 2, this.height - 12, c);
        }
    }

    /** EditBox that only allows hex colour input: optional leading #, up to 6 hex digits. */
    private static final class HexBox extends EditBox {
        HexBox(Font font, int x, int y, int w, int h, Component narration) {
            super(font, x, y, w, h, narration);
        }

        @Override
        public void insertText(String input) {
            String before = getValue();
            int cursor = getCursorPosition();
            super.insertText(input);
            // Checks the whole resulting value, not just the inserted text, so pasting "zz" or
            // typing a seventh digit without a leading # is undone by restoring the old text and
            // cursor. An empty box still matches, so the field can be cleared.
            if (!getValue().matches("#?[0-9a-fA-F]{0,6}")) {
                setValue(before);
                setCursorPosition(cursor);
                // Setting the highlight to the cursor position clears any selection left by the
                // rejected insert.
                setHighlightPos(cursor);
            }
        }
    }

    private static final class SecondsSlider extends AbstractSliderButton {
        private final int min;
        private final int max;
        private final Consumer<Integer> onChange;

        SecondsSlider(int x, int y, int w, int h, int min, int max, int value, Consumer<Integer> onChange) {
            // Maps the value into the slider's 0..1 position and requires max to be greater than
            // min; with min 3, max 60 and value 10 the position is 7/57, about 0.123.
            super(x, y, w, h, Component.empty(), (double) (value - min) / (max - min));
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            updateMessage();
        }

        private int seconds() {
            // Inverse of the constructor's mapping, rounded to whole seconds: position 0.5 gives 3
            // + Math.round(28.5) = 3 + 29 = 32.
            return this.min + (int) Math.round(this.value * (this.max - this.min));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(Lang.t("Show for ", "Anzeigedauer: ") + seconds() + " s"));
        }

        @Override
        protected void applyValue() {
            // Called when the slider moves; passes the rounded seconds to the screen through the
            // callback.
            this.onChange.accept(seconds());
        }
    }
}
