// Stand-in for the game's Font: fixed width, 6 px a character and 9 px a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH)));
    }

    /** Word-wraps the text to the width; a word longer than a line is cut. Empty text gives no lines. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            while (word.length() > perLine) {
                if (line.length() > 0) {
                    addLine(lines, line);
                }
                lines.add(sequence(word.substring(0, perLine)));
                word = word.substring(perLine);
            }
            if (line.length() > 0 && line.length() + 1 + word.length() > perLine) addLine(lines, line);
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (!line.toString().isBlank()) addLine(lines, line);
        return lines;
    }

    private static void addLine(List<FormattedCharSequence> lines, StringBuilder line) {
        lines.add(sequence(line.toString()));
        line.setLength(0);
    }

    private static FormattedCharSequence sequence(String text) {
        return () -> text;
    }
}
