// Stand-in for the game's HoverEvent: the tooltip of a chat text.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action { SHOW_TEXT }
}
