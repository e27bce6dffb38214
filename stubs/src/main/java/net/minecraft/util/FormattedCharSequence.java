// Stand-in for the game's FormattedCharSequence: one laid-out line of text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Host helper: the plain characters of the line. */
    String text();
}
