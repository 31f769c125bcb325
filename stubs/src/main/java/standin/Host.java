// The stand-in game's host: loads the mod as NeoForge would, runs a server on the calling thread with one client
// (the first player to join), and carries packets through their registered codecs, delivered on the next step.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Reflection over the mod's class files stands in for NeoForge's loader. The mod bus, the
 * container and the registered payloads, keys and GUI layers live in static fields and outlive any
 * one Host, while each Host owns its server, the client player and a queue of undelivered packets.
 * A packet given to send or request sits in that queue until tick runs it at the start of the next
 * step. It is then decoded with its channel's codec and handled, so any packet a handler sends in
 * reply waits one step more.
 */
public final class Host {
    private static final ModContainer CONTAINER = new ModContainer();
    private static final Map<ResourceLocation, PayloadRegistrar.Registration<?>> PAYLOADS = new HashMap<>();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static final List<LayeredDraw.Layer> LAYERS = new ArrayList<>();
    private static IEventBus modBus;
    private static Host running;
    private final Path world;
    private final Minecraft client = Minecraft.getInstance();
    private final List<Runnable> inFlight = new ArrayList<>();
    private ServerPlayer clientPlayer;
    /** Every packet delivered, one line each, for the caller to read and clear. */
    public final List<String> log = new ArrayList<>();
    public MinecraftServer server;

    /** Loads the mod once per process, as the game does, then starts a server on the world folder. */
    public Host(Path world) {
        if (modBus == null) load();
        this.world = world;
        running = this;
        start();
    }

    public static Host running() {
        return running;
    }

    private static void load() {
        modBus = BusBuilder.builder().build();
        ClassLoader loader = Host.class.getClassLoader();
        try {
            // The mod's classes are those beside its neoforge.mods.toml.
            Path root = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            List<Path> files;
            try (var walk = Files.walk(root)) {
                files = walk.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : files) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    try (var language = loader.getResourceAsStream("assets/" + mod.value() + "/lang/en_us.json")) {
                        Component.LANGUAGE.putAll(new Gson().fromJson(new InputStreamReader(language, StandardCharsets.UTF_8), Map.class));
                    }
                    Constructor<?> constructor = type.getConstructors()[0];
                    constructor.newInstance(List.of(constructor.getParameterTypes()).stream()
                            .map(parameter -> parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? CONTAINER : Dist.CLIENT).toArray());
                }
                // The host is a client with its own server, so it takes the client's subscribers.
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot load the mod", error);
        }
        PAYLOADS.putAll(modBus.post(new RegisterPayloadHandlersEvent()).payloads);
        KEYS.addAll(modBus.post(new RegisterKeyMappingsEvent()).mappings);
        LAYERS.addAll(modBus.post(new RegisterGuiLayersEvent()).layers.values());
    }

    private void start() {
        server = new MinecraftServer(world);
        // The stand-in keeps no config file, so every server starts from the defaults.
        CONTAINER.configs.values().forEach(spec -> spec.values.values().forEach(ModConfigSpec.ConfigValue::reset));
    }

    /** Saves the world and stops the server, as the game does when it closes. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) leave(player.getScoreboardName());
        inFlight.clear();
        server.overworld().getDataStorage().save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    public void restart() {
        stop();
        start();
    }

    public ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(server, name, op ? 4 : 0);
        server.getPlayerList().getPlayers().add(player);
        if (clientPlayer == null) {
            clientPlayer = player;
            client.player = new LocalPlayer(name);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        if (player == clientPlayer) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            client.setScreen(null);
            client.player = null;
            clientPlayer = null;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.getScoreboardName().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No player " + name));
    }

    /** One step: the packets sent during the last step arrive, then the server and the client tick. */
    public void tick(int steps) {
        for (int i = 0; i < steps; i++) {
            List<Runnable> due = List.copyOf(inFlight);
            inFlight.clear();
            due.forEach(Runnable::run);
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            if (client.screen != null) client.screen.tick();
        }
    }

    /** Real time passes, 20 ticks a second. */
    public void waitSeconds(double seconds) {
        try {
            for (int i = 0; i < seconds * 20; i++) {
                Thread.sleep(50);
                tick(1);
            }
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        }
    }

    public void key(String name) {
        KEYS.stream().filter(key -> key.getName().endsWith("." + name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No key " + name)).click();
    }

    /** A mouse click on the middle of the first widget that shows the label. */
    public void click(String label) {
        var screen = Objects.requireNonNull(client.screen, "No screen is open");
        AbstractWidget widget = screen.children().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No widget " + label));
        if (!screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0)) {
            throw new IllegalStateException(label + " is inactive");
        }
    }

    public void type(String text) {
        for (char character : text.toCharArray()) Objects.requireNonNull(client.screen, "No screen is open").charTyped(character, 0);
    }

    /** Draws the HUD layers, then the open screen. */
    public GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics(new java.awt.image.BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT,
                java.awt.image.BufferedImage.TYPE_INT_ARGB));
        LAYERS.forEach(layer -> layer.render(graphics, 0));
        if (client.screen != null) client.screen.render(graphics, -1, -1, 0);
        return graphics;
    }

    /** An edit of the server config, by the value's dotted path. */
    public void config(String key, String value) {
        CONTAINER.configs.values().stream().map(spec -> spec.values.get(key)).filter(Objects::nonNull).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No config value " + key)).edit(value);
    }

    /** A request from the named player's own connection: the strings written as the payload's fields. */
    public void request(String name, ResourceLocation channel, String... fields) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        for (String field : fields) buffer.writeUtf(field, Integer.MAX_VALUE);
        enqueue(player(name), channel, buffer.toByteArray());
    }

    public void sendToServer(CustomPacketPayload payload) {
        send(payload, clientPlayer);
    }

    /** Encodes the payload with its registered codec, to or from the player's connection by its direction. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void send(T payload, ServerPlayer player) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((PayloadRegistrar.Registration<T>) PAYLOADS.get(payload.type().id())).codec().encode(buffer, payload);
        enqueue(player, payload.type().id(), buffer.toByteArray());
    }

    private void enqueue(ServerPlayer player, ResourceLocation channel, byte[] bytes) {
        inFlight.add(() -> deliver(PAYLOADS.get(channel), player, bytes));
    }

    private <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration, ServerPlayer player, byte[] bytes) {
        // A player who left meanwhile has no connection any more.
        if (!server.getPlayerList().getPlayers().contains(player)) return;
        String name = player.getScoreboardName();
        try {
            T payload = registration.codec().decode(new RegistryFriendlyByteBuf(bytes));
            log.add(name + (registration.toServer() ? " -> " : " <- ") + payload);
            // A client-bound packet is handled only for the client player. For any other player it
            // is logged but not handled, because the host has only that one client.
            Player receiver = registration.toServer() ? player : player == clientPlayer ? client.player : null;
            if (receiver != null) registration.handler().handle(payload, new Context(receiver));
        } catch (RuntimeException error) {
            log.add(name + " dropped a packet: " + error.getMessage());
        }
    }

    private record Context(Player player) implements IPayloadContext {
        /**
         * Runs the task at once on the calling thread and returns nothing, unlike NeoForge, which
         * queues it for the main thread and returns a CompletableFuture.
         */
        public void enqueueWork(Runnable task) {
            task.run();
        }
    }
}
