package dev.belrono;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * The client half of BelroNo. The player receives the {@link AnnouncePacket}
 * and this is what draws the thing: a slide-in panel with an accented edge and icon
 * badge, an optional countdown, colour classes, a draining timer line and a
 * gentle urgent pulse.
 * <p>
 * Registered via {@link EventBusSubscriber} with {@link Dist#CLIENT}.
 */
@EventBusSubscriber(modid = "belrono", value = Dist.CLIENT)
public final class ClientOverlay {

    /**
     * The slide-in lasts this long from arrival. The slide-out starts only after displaySeconds,
     * so a banner stays on screen for displaySeconds + OUT_SECONDS in total.
     */
    private static final double IN_SECONDS = 0.45;
    private static final double OUT_SECONDS = 0.60;

    /** An announcement as it is currently being shown. */
    private static final class Banner {
        /**
         * Taken when the banner is built, so a new packet restarts the whole animation. nanoTime
         * is monotonic, so wall-clock changes do not shift the timing.
         */
        final long startNanos = System.nanoTime();
        final boolean countdown;
        final int secondsLeft;
        final int displaySeconds;
        final String title;
        final String message;
        final int color;
        final int icon;

        Banner(AnnouncePacket p) {
            this.countdown = p.countdown;
            this.secondsLeft = p.secondsLeft;
            // At least one second, so a zero or negative duration still shows the banner before it
            // slides out, and the timer division in render always has a positive divisor.
            this.displaySeconds = Math.max(1, p.displaySeconds);
            this.title = p.title;
            this.message = p.message;
            this.color = p.color;
            this.icon = p.icon;
        }
    }

    private static Banner current;

    private ClientOverlay() { }

    /** Called when an announcement arrives; a hide packet clears the current banner. */
    public static void accept(AnnouncePacket p) {
        if (p.hide) {
            current = null;
            return;
        }
        // A new announcement replaces the shown one at once; there is no queue.
        current = new Banner(p);
        if (p.sound) {
            // The bell plays higher in the last minute of a countdown. The 60 matches the urgent
            // threshold in draw.
            float pitch = (p.countdown && p.secondsLeft <= 60) ? 1.35f : 1.0f;
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.BELL_BLOCK, pitch));
        }
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                Identifier.fromNamespaceAndPath("belrono", "pretty_announcement"),
                (graphics, deltaTracker) -> render(graphics, graphics.guiWidth()));
    }

    private static void render(GuiGraphicsExtractor g, int screenW) {
        // Read once into a local, because accept can replace current and this method can clear it.
        Banner b = current;
        if (b == null) {
            return;
        }
        // Seconds since arrival, e.g. 1_500_000_000 ns gives 1.5.
        double elapsed = (System.nanoTime() - b.startNanos) / 1e9;
        // Done: slid out the top and off-screen.
        if (elapsed >= b.displaySeconds + OUT_SECONDS) {
            current = null;
            return;
        }
        View v = new View();
        v.title = b.title;
        v.message = b.message;
        v.countdown = b.countdown;
        // Time-based, so the countdown keeps running while the banner is visible.
        v.remaining = b.secondsLeft - elapsed;
        v.color = b.color;
        v.icon = b.icon;
        v.time = elapsed;
        // Slide in the first IN_SECONDS, slide out the last OUT_SECONDS. The timer line
        // counts down over the display duration, then the banner fades out.
        v.slide = ease(Mth.clamp(elapsed / IN_SECONDS, 0.0, 1.0));
        // Goes from 0 to 1 over OUT_SECONDS once displaySeconds have passed. With displaySeconds
        // 5, at 5.3 s this is 0.5.
        v.out = Mth.clamp((elapsed - b.displaySeconds) / OUT_SECONDS, 0.0, 1.0);
        // Goes from 1 to 0 over the display time. With displaySeconds 10, at 2.5 s this is 0.75.
        v.timerFrac = Mth.clamp(1.0 - elapsed / b.displaySeconds, 0.0, 1.0);
        // Centred near the top of the screen.
        v.top = 6;
        draw(g, screenW, v);
    }

    /** Everything needed to draw one banner. */
    public static final class View {
        public String title = "";
        public String message = "";
        public boolean countdown;
        public double remaining;
        public int color = 0xFFFFFFFF;
        public int icon;
        public double time;
        public double slide = 1.0;
        public double out = 0.0;
        public double timerFrac = 1.0;
        public int top = 6;
    }

    /**
     * Draws one banner: glow, sliding panel with an accented edge and icon badge and a
     * subtle outline, an optional countdown, colour classes, a draining timer line and
     * an urgent pulse. At {@code slide=1, out=0} it is drawn without animation.
     */
    public static void draw(GuiGraphicsExtractor g, int screenW, View v) {
        double fade = 1.0 - v.out;
        // Below 4% (alpha about 10 of 255) nothing would be visible, so drawing is skipped.
        if (fade < 0.04) {
            return;
        }
        Font font = Minecraft.getInstance().font;

        boolean countdown = v.countdown;
        boolean due = countdown && v.remaining <= 0;
        boolean urgent = countdown && v.remaining <= 60;
        // Rounded up, so 59.1 s left shows as 60 and 0.2 s shows as 1 rather than 0.
        int secondsLeft = (int) Math.max(0, Math.ceil(v.remaining));

        String timeText;
        if (due) {
            timeText = "NOW";
        } else {
            timeText = TimeFormat.format(secondsLeft);
        }

        // The accent (edge, glow and timer line) follows the message colour. "Auto" (-1)
        // picks a colour class: red when urgent, orange within five minutes, amber
        // otherwise.
        int accent;
        // Any non-negative value is used as RGB; its alpha bits are dropped and fade supplies the
        // alpha.
        if (v.color >= 0) {
            accent = v.color & 0xFFFFFF;
        } else if (urgent) {
            accent = 0xFF3B3B;
        } else if (v.remaining <= 300) {
            accent = 0xFF8A1F;
        } else {
            accent = 0xFFC02E;
        }
        // Swings between 0.5 and 1.0 with a period of about 1.05 s (2π / 6).
        double pulse = urgent ? 0.75 + 0.25 * Math.sin(v.time * 6.0) : 1.0;

        // Geometry: the icon badge (icon 2 = none), the optional timer block and the
        // text column.
        int iconW = (v.icon == 2) ? 14 : 44;
        // Width is measured on a fixed template, so the panel does not jitter as digits change.
        // The longer template is used from one hour up.
        String timeTemplate = secondsLeft >= 3600 ? "0:00:00" : "00:00";
        // Doubled because the time is drawn at scale 2.
        int timeW = countdown ? Math.max(font.width(timeTemplate), font.width("NOW")) * 2 : 0;
        int rightPad = countdown ? 20 + timeW + 14 : 16;
        // The text column is kept between 80 and 300 px, so on very narrow screens the panel can
        // be wider than the screen.
        int maxText = Mth.clamp(screenW - 24 - iconW - rightPad, 80, 300);

        String titleStr = v.title;
        if (font.width(titleStr) > maxText - 10) {
            // Cut short enough to leave room for the appended "...".
            titleStr = font.plainSubstrByWidth(titleStr, maxText - 10 - font.width("...")) + "...";
        }
        Component titleC = Component.literal(titleStr).withStyle(ChatFormatting.BOLD);
        // A message can wrap to several lines, but at most three are shown.
        List<FormattedCharSequence> all = font.split(Component.literal(v.message), maxText);
        int nLines = Math.min(3, all.size());

        int textW = font.width(titleC);
        for (int i = 0; i < nLines; i++) {
            textW = Math.max(textW, font.width(all.get(i)));
        }
        int w = iconW + textW + rightPad;
        // The minimum height of 44 fits the 18-px icon. Three lines give 24 + 30 + 10 = 64.
        int h = Math.max(44, 24 + nLines * 10 + 10);

        // Horizontally centred; the panel slides in from the top (and back out).
        int x = (screenW - w) / 2;
        // Slides in from just ABOVE the box (its bottom edge enters as the top edge
        // leaves), with no empty gap.
        int y = v.top + (int) (-(h + 14) * (1.0 - v.slide) - 10 * v.out);

        // A soft accented under-glow behind the panel.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, col(accent, 34, fade * pulse));
        // The dark panel with a very subtle vertical sheen.
        g.fillGradient(x, y, x + w, y + h, col(0x10101A, 160, fade), col(0x050508, 136, fade));
        // The accent edge carries the state: colour, or red when urgent.
        g.fill(x, y, x + 3, y + h, col(accent, 255, fade * pulse));
        // A thin accent line along the top edge.
        g.fill(x + 3, y, x + w, y + 1, col(accent, 170, fade * pulse));
        // The subtle thin line around the panel.
        g.outline(x, y, w, h, col(0xFFFFFF, 34, fade));

        // The icon badge: a triangle with "!" (0), a circle with "i" (1), or none (2).
        int cx = x + 23;
        int cy = y + h / 2;
        if (v.icon == 0) {
            int iy = cy - 9;
            for (int row = 0; row < 18; row++) {
                // Half-width grows 0.55 px per row; row 17 gives 9, so the base is 19 px wide.
                int half = Math.round(row * 0.55f);
                g.fill(cx - half, iy + row, cx + half + 1, iy + row + 1, col(accent, 255, fade * pulse));
            }
            g.text(font, "!", cx - font.width("!") / 2, iy + 7, col(0x10101A, 255, fade), false);
        } else if (v.icon == 1) {
            for (int dy = -9; dy <= 9; dy++) {
                // Circle of radius 9: the half-width is 9 at dy = 0 and 0 at dy = ±9.
                int half = (int) Math.round(Math.sqrt(81 - dy * dy));
                g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, col(accent, 255, fade * pulse));
            }
            g.text(font, "i", cx - font.width("i") / 2, cy - 4, col(0x10101A, 255, fade), false);
        }

        // Text: title, then up to three message lines. With no message it centres alone.
        int tx = x + iconW;
        int titleY = (nLines == 0) ? y + (h - font.lineHeight) / 2 : y + 10;
        g.text(font, titleC, tx, titleY, col(0xFFFFFF, 255, fade), true);
        for (int i = 0; i < nLines; i++) {
            g.text(font, all.get(i), tx, y + 24 + i * 10, col(0xC8C8C8, 255, fade), true);
        }

        // The countdown sits right-aligned behind a faint divider line, drawn at double
        // size. Only shown when counting down.
        if (countdown) {
            int timeX = x + w - 14 - timeW;
            g.fill(timeX - 10, y + 9, timeX - 9, y + h - 9, col(0xFFFFFF, 48, fade));
            g.pose().pushMatrix();
            // Translate first, then scale, so the origin lands at timeX and the 8-px glyphs become
            // 16 px tall, which (h - 16) / 2 centres.
            g.pose().translate(timeX, (float) (y + (h - 16) / 2.0));
            g.pose().scale(2.0f, 2.0f);
            g.text(font, timeText, 0, 0, col(urgent ? accent : 0xFFFFFF, 255, fade), true);
            // Restores the pose so the timer line below is drawn unscaled.
            g.pose().popMatrix();
        }

        // The timer line drains over the display duration.
        int lineW = (int) ((w - 3) * Mth.clamp(v.timerFrac, 0.0, 1.0));
        // At a width of 0 the fill is skipped.
        if (lineW > 0) {
            g.fill(x + 3, y + h - 2, x + 3 + lineW, y + h, col(accent, 204, fade));
        }
    }

    /**
     * Cubic ease-out: fast start, soft landing; t = 0.5 gives 0.875.
     */
    private static double ease(double t) {
        double it = 1.0 - t;
        return 1.0 - it * it * it;
    }

    private static int col(int rgb, int alpha255, double mul) {
        // Scales the alpha and clamps it to 0..255; 170 at mul 0.5 gives 85.
        int a = Mth.clamp((int) Math.round(alpha255 * mul), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
