// Stand-in for the game's Component: chat text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** Host helper: the text with each click command shown behind its part, e.g. "[OK](/rules accept)". */
    default String withClicks() {
        StringBuilder sb = new StringBuilder(((MutableComponent) this).text);
        ClickEvent click = getStyle().getClickEvent();
        if (click != null) sb.append('(').append(click.value()).append(')');
        for (Component c : getSiblings()) sb.append(c.withClicks());
        return sb.toString();
    }
}
