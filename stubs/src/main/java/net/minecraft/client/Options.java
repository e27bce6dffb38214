// Stand-in for the game's Options: the chosen language.
package net.minecraft.client;

public class Options {
    public String languageCode = "en_us";
}
