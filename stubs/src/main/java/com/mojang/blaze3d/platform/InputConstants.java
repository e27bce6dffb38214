// Stand-in for the game's InputConstants: the kinds of input a key mapping listens to, and key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_N = 78;
    public static final int KEY_Q = 81;
    public static final int KEY_R = 82;

    private InputConstants() {
    }

    public enum Type { KEYBOARD, MOUSE }
}
