// Stand-in for Brigadier's StringReader: the command text and a read position.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void skipSpace() {
        while (canRead() && string.charAt(cursor) == ' ') cursor++;
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Brigadier stops at any character but letters, digits and _-.+; here only a space ends
        // the word.
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }
}
