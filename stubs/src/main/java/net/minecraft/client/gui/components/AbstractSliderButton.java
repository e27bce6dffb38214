// Stand-in for the game's AbstractSliderButton: a click sets the value (0 to 1) from the mouse position.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Clicks clamp the value to 0..1 and apply it only on change, as in the game; describe has no
 * counterpart in the game's slider.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        double old = value;
        value = Math.min(1.0, Math.max(0.0, (mouseX - (x + 4)) / (width - 8)));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    public String describe() {
        return "slider: " + getMessage().getString();
    }
}
