package dev.belrono;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;

import standin.Host;

/** Starts the console host of stubs/ in a temporary game directory and runs console lines on it. */
final class TestHost implements AutoCloseable {
    final Path dir;
    Host host;

    /** config: lines of config/belrono.toml written before the start (missing values take defaults). */
    TestHost(Path dir, String... config) {
        this.dir = dir;
        try {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/belrono.toml"), String.join("\n", config) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        start();
    }

    void start() {
        host = new Host(dir, new PrintStream(OutputStream.nullOutputStream()));
        ClientOverlay.accept(AnnouncePacket.hidePacket());
        host.tick();
    }

    /** Stops the server and starts it again in the same directory. */
    void restart() {
        host.stop();
        start();
    }

    /** Runs each line, then one tick; returns everything printed meanwhile, one string. */
    String run(String... lines) {
        int from = host.printed().size();
        for (String line : lines) {
            host.line(line);
            host.tick();
        }
        List<String> printed = host.printed();
        return String.join("\n", printed.subList(from, printed.size()));
    }

    String file(String name) {
        try {
            return Files.readString(dir.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fixed-offset zone in which the wall clock reads about this time now. */
    static String zoneWhereNowIs(LocalTime target) {
        int diff = Math.floorMod(target.toSecondOfDay() - LocalTime.now(ZoneOffset.UTC).toSecondOfDay(), 86400);
        return ZoneOffset.ofTotalSeconds(diff > 43200 ? diff - 86400 : diff).getId();
    }

    @Override
    public void close() {
        host.stop();
    }
}
