// Stand-in host (not the game): the console program of this build. It loads the mod as NeoForge does,
// runs a dedicated server at 20 ticks a second with at most one local client that has the mod, reads
// console lines and prints what each player would see, one line each with the player's name first.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Host {
    private static final long TICK_NANOS = 50_000_000L;
    private static Host current;

    private final Path gameDir;
    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private final Network network = new Network(this);
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<Identifier, GuiLayer> guiLayers = new LinkedHashMap<>();
    private final Set<ServerBossEvent> changedBars = new LinkedHashSet<>();
    private final MinecraftServer server;
    private final Minecraft client;
    private ServerPlayer local;
    private long nextTick = System.nanoTime();
    private boolean stopped;

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(Optional.of(l));
            } catch (IOException e) {
                // end of input
            }
            lines.add(Optional.empty());
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            Optional<String> line = lines.poll();
            if (line != null && (line.isEmpty() || !host.line(line.get()))) break;
            host.pace();
            host.tick();
        }
        host.stop();
        System.exit(0);
    }

    /** Starts the server (and the client, at its main menu) in gameDir with the mod loaded. */
    public Host(Path gameDir, PrintStream out) {
        current = this;
        this.gameDir = gameDir;
        this.out = out;
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        this.client = Minecraft.restart();
        this.server = new MinecraftServer(gameDir);
        loadMods();
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        print("console", "Server started in " + gameDir.toAbsolutePath().normalize());
    }

    public static Host current() {
        return current;
    }

    public Network network() {
        return network;
    }

    /** The server side of the local (modded) player, or null. */
    public ServerPlayer localPlayer() {
        return local;
    }

    /** Everything printed so far. */
    public List<String> printed() {
        return printed;
    }

    public static void print(String who, String text) {
        String line = "[" + who + "] " + text;
        current.printed.add(line);
        current.out.println(line);
    }

    public static void changed(ServerBossEvent bar) {
        current.changedBars.add(bar);
    }

    // ------------------------------------------------------------------ loading the mod

    /** Scans the classes beside this host for @Mod and @EventBusSubscriber classes. */
    private void loadMods() {
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        try {
            Path root = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    boolean mod = bytes.contains("Lnet/neoforged/fml/common/Mod;");
                    boolean subscriber = bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;");
                    if (!mod && !subscriber) continue;
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    Class<?> cls = Class.forName(name.substring(0, name.length() - ".class".length()), false, Host.class.getClassLoader());
                    if (cls.isAnnotationPresent(Mod.class)) mods.add(cls);
                    if (cls.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(cls);
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        // The common entry class first, then the client one.
        mods.sort(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
        // Every @Mod class is constructed here in one process, the client-only entry class
        // included, and each one that asks for a Dist gets Dist.CLIENT. NeoForge constructs an
        // entry class limited to Dist.CLIENT only on a physical client, and on a dedicated server
        // it passes Dist.DEDICATED_SERVER instead.
        for (Class<?> cls : mods) construct(cls);
        for (Class<?> cls : subscribers) {
            boolean modEvents = false;
            boolean gameEvents = false;
            for (Method m : cls.getMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || m.getParameterCount() != 1) continue;
                if (IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])) modEvents = true;
                else gameEvents = true;
            }
            // A subscriber is put on a bus only according to its methods' parameter types, and the
            // annotation's own dist setting is never read. Client-only subscribers therefore run
            // here beside the common ones, whereas NeoForge leaves them out on a dedicated server.
            if (modEvents) modBus.register(cls);
            if (gameEvents) NeoForge.EVENT_BUS.register(cls);
        }
    }

    private void construct(Class<?> cls) {
        String modId = cls.getAnnotation(Mod.class).value();
        ModContainer container = containers.computeIfAbsent(modId, id -> new ModContainer(gameDir.resolve("config")));
        Constructor<?> ctor = cls.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = ctor.getParameterTypes()[i];
            if (type == IEventBus.class) args[i] = modBus;
            else if (type == ModContainer.class) args[i] = container;
            else if (type == Dist.class) args[i] = Dist.CLIENT;
            else throw new IllegalStateException(cls + " asks for an unknown constructor argument " + type);
        }
        try {
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + cls, e);
        }
    }

    // ------------------------------------------------------------------ running

    /** Sleeps until the next tick is due (20 a second, real time). */
    public void pace() {
        nextTick += TICK_NANOS;
        long wait = nextTick - System.nanoTime();
        if (wait < -1_000_000_000L) nextTick = System.nanoTime();
        else if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** One tick: server, client, then every payload in flight, then the boss bars that changed. */
    public void tick() {
        server.tickServer();
        // Only the Post phase of the client tick is posted here. The game also posts
        // ClientTickEvent.Pre before each client tick, so a handler for Pre never runs in this
        // host.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Screen screen = client.gui.screen();
        if (screen != null) screen.tick();
        network.deliver();
        for (ServerBossEvent bar : changedBars) bar.flush();
        changedBars.clear();
    }

    /** Runs one console line; false once the server is stopped. */
    public boolean line(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        out.println("> " + line);
        String[] words = line.split(" +");
        String rest = line.substring(words[0].length()).strip();
        try {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                return true;
            }
            switch (words[0]) {
                case "join" -> join(words[1], Arrays.asList(words).contains("modded"), Arrays.asList(words).contains("op"));
                case "leave" -> leave(server.getPlayerList().getPlayerByName(words[1]));
                case "wait" -> waitSeconds(Double.parseDouble(words[1]));
                case "stop" -> {
                    stop();
                    return false;
                }
                case "key" -> keyMappings.forEach(KeyMapping::click);
                case "config" -> openConfigScreen();
                case "screen" -> printScreen();
                case "hud" -> printHud();
                case "click" -> click(rest);
                case "type" -> type(Integer.parseInt(words[1]), rest.substring(words[1].length()).strip());
                case "scroll" -> withScreen(s -> s.mouseScrolled(Gui.WIDTH / 2.0, Gui.HEIGHT / 2.0, 0, -Double.parseDouble(words[1])));
                case "esc" -> withScreen(s -> s.keyPressed(new KeyEvent(Screen.KEY_ESCAPE, 0, 0)));
                default -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[0]);
                    if (player == null) print("console", "Unknown line: " + line);
                    else playerLine(player, rest);
                }
            }
        } catch (RuntimeException e) {
            print("console", "Error: " + e);
        }
        return true;
    }

    /** Lets the game run that long in real time. */
    public void waitSeconds(double seconds) {
        for (long i = Math.round(seconds * 20); i > 0; i--) {
            pace();
            tick();
        }
    }

    public void join(String name, boolean modded, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        if (modded && local != null) throw new IllegalStateException("There is only one local client; " + local.getGameProfile().getName() + " uses it");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, profile, op ? 4 : 0, modded);
        server.getPlayerList().getPlayers().add(player);
        if (modded) {
            local = player;
            client.setWorld(new LocalPlayer(profile, op ? 4 : 0), new ClientPacketListener());
        }
        print("console", name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void leave(ServerPlayer player) {
        if (player == null || !server.getPlayerList().getPlayers().contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        print("console", player.getGameProfile().getName() + " left the game");
        if (player == local) {
            network.clear();
            client.gui.setScreen(null);
            client.setWorld(null, null);
            local = null;
        }
    }

    /** Players leave, the world data is saved, then ServerStoppedEvent. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) leave(p);
        try {
            server.getDataStorage().saveAll();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        print("console", "Server stopped");
    }

    private void playerLine(ServerPlayer player, String action) {
        if (action.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), action);
            return;
        }
        String name = player.getGameProfile().getName();
        if (action.startsWith("say ")) {
            String text = action.substring(4);
            if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player)).isCanceled()) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) p.print("chat: <" + name + "> " + text);
            }
            return;
        }
        // Posting the event is all that happens here. Cancelled or not, no block, item or entity
        // changes afterwards, unlike the game, which carries out the action when the event is not
        // cancelled.
        Event event = switch (action) {
            case "break" -> new BlockEvent.BreakEvent(player);
            case "place" -> new BlockEvent.EntityPlaceEvent(player);
            case "useblock" -> new PlayerInteractEvent.RightClickBlock(player);
            case "hitblock" -> new PlayerInteractEvent.LeftClickBlock(player);
            case "useitem" -> new PlayerInteractEvent.RightClickItem(player);
            case "interact" -> new PlayerInteractEvent.EntityInteract(player);
            case "attack" -> new AttackEntityEvent(player);
            case "hurt" -> new LivingIncomingDamageEvent(player);
            default -> throw new IllegalArgumentException("Unknown action: " + action);
        };
        boolean cancelled = ((ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled();
        print("console", name + " " + action + ": " + (cancelled ? "cancelled" : "allowed"));
    }

    // ------------------------------------------------------------------ the local client

    private void openConfigScreen() {
        for (ModContainer container : containers.values()) {
            container.getCustomExtension(IConfigScreenFactory.class)
                    .ifPresent(factory -> client.gui.setScreen(factory.createScreen(container, null)));
        }
    }

    private void withScreen(java.util.function.Consumer<Screen> action) {
        Screen screen = client.gui.screen();
        if (screen == null) print(client.name(), "screen: (none)");
        else action.accept(screen);
    }

    private void printScreen() {
        withScreen(screen -> {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH);
            screen.extractRenderState(g, -1, -1, 1.0f);
            String who = client.name();
            print(who, "screen: " + screen.getTitle().getString());
            for (GuiGraphicsExtractor.DrawnText t : g.texts()) {
                if (!t.text().isBlank()) print(who, "  text: " + t.text());
            }
            int boxes = 0;
            for (AbstractWidget w : screen.children()) {
                String text = w instanceof EditBox ? "edit box " + ++boxes + ": " + ((EditBox) w).getValue() : w.describe();
                print(who, "  " + text + " @ " + (w.getX() + w.getWidth() / 2) + "," + (w.getY() + w.getHeight() / 2));
            }
        });
    }

    private void printHud() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH);
        for (GuiLayer layer : guiLayers.values()) layer.render(g, DeltaTracker.ONE);
        if (g.texts().isEmpty()) print(client.name(), "hud: (nothing)");
        for (GuiGraphicsExtractor.DrawnText t : g.texts()) print(client.name(), "hud: " + t.text());
    }

    private void click(String what) {
        withScreen(screen -> {
            String[] xy = what.split(" +");
            double x;
            double y;
            if (xy.length == 2 && xy[0].matches("\\d+") && xy[1].matches("\\d+")) {
                x = Integer.parseInt(xy[0]);
                y = Integer.parseInt(xy[1]);
            } else {
                AbstractWidget w = screen.children().stream()
                        .filter(c -> c.getMessage().getString().toLowerCase().startsWith(what.toLowerCase()))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("No widget labelled " + what));
                x = w.getX() + w.getWidth() / 2.0;
                y = w.getY() + w.getHeight() / 2.0;
            }
            if (!screen.mouseClicked(new MouseButtonEvent(x, y, 0), false)) print(client.name(), "click: nothing happens");
        });
    }

    private void type(int box, String text) {
        withScreen(screen -> {
            EditBox edit = screen.children().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w)
                    .skip(box - 1L).findFirst().orElseThrow(() -> new IllegalArgumentException("No edit box " + box));
            edit.selectAll();
            edit.insertText(text);
        });
    }
}
