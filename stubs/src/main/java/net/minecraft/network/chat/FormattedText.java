// Stand-in for the game's FormattedText: a piece of text.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
