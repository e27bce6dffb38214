// Stand-in for the game's EditBox: a text field with a length limit, cursor, selection and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the length limit; the cursor goes to the end; the responder is told. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = highlightPos = value.length();
        if (responder != null) responder.accept(value);
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    /** Typing: replaces the selection, keeps within the length limit, drops control characters. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        String typed = text.replaceAll("[\\p{Cntrl}\u00a7]", "");
        int room = maxLength - value.length() + (end - start);
        if (typed.length() > room) typed = typed.substring(0, Math.max(0, room));
        value = value.substring(0, start) + typed + value.substring(end);
        cursorPos = highlightPos = start + typed.length();
        if (responder != null) responder.accept(value);
    }

    /** Host: select everything (as Ctrl+A does) so the next typing replaces it. */
    public void selectAll() {
        cursorPos = value.length();
        highlightPos = 0;
    }

    @Override
    public String describe() {
        return "edit box: " + value;
    }
}
