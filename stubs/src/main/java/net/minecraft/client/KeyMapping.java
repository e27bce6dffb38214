// Stand-in for the game's KeyMapping: a named key; presses are counted until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
    }

    private final Category category;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.category = category;
        this.keyCode = keyCode;
    }

    public Category getCategory() {
        return category;
    }

    /** Host: the bound key was pressed; a keyboard has GLFW key codes 32 (space) to 348 only. */
    public void click() {
        if (keyCode >= 32 && keyCode <= 348) clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
