// Stand-in for the game's EntityArgument: player names, or @a for all players.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String selector = reader.readUnquotedString();
        if (selector.isEmpty()) throw new CommandSyntaxException("Expected a player name or selector");
        return selector;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        List<ServerPlayer> all = context.getSource().getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        // Only @a and exact names are understood here, so selectors such as @p or @s are looked up
        // as player names, unlike the game, which resolves them.
        if (selector.equals("@a")) {
            found.addAll(all);
        } else {
            ServerPlayer p = context.getSource().getServer().getPlayerList().getPlayerByName(selector);
            if (p != null) found.add(p);
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
