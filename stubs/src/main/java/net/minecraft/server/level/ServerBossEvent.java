// Stand-in for the game's ServerBossEvent: a boss bar shown to some players; changes are printed.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import standin.Host;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private String shown;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    private String state() {
        return name.getString() + " " + color + " " + String.format(Locale.ROOT, "%.2f", progress);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) player.print("boss bar: " + state());
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) player.print("boss bar removed");
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : Set.copyOf(players)) removePlayer(p);
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        // Changes are only queued with the host and reach players on flush, while the game sends
        // an update packet to each player at once.
        Host.changed(this);
    }

    @Override
    public void setColor(BossBarColor color) {
        super.setColor(color);
        Host.changed(this);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        Host.changed(this);
    }

    /** Host: send the bar's new look to its players once a tick, when it changed. */
    public void flush() {
        String now = state();
        if (now.equals(shown)) return;
        shown = now;
        for (ServerPlayer p : players) p.print("boss bar: " + now);
    }
}
