/*
 * Client side of a realm voting feature. It registers two key bindings and a HUD layer, sends JSON
 * requests to the server, keeps the latest JSON snapshot it receives, and draws a banner for an
 * open poll. Pressing the vote key calls open(), which sends a "query" request; receive() then
 * replaces the snapshot and either passes it to an open GovernanceScreen or opens a new one.
 * time() estimates the server clock from the snapshot's "now" field, and the banner countdown and
 * the mining boost both rely on it. Logging out clears the snapshot and the set of seen polls.
 */
package pt.garsadex.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import pt.garsadex.network.GovernancePackets;
import pt.garsadex.network.Net;

/**
 * Handles mod-bus registration events; game-bus events are handled in the nested class below.
 */
@EventBusSubscriber(modid = "kingdomtreasury", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class GovernanceClient {
    public static final KeyMapping VOTE = new KeyMapping(
            "realm.treasury.key.vote", GLFW.GLFW_KEY_F8, "key.categories.multiplayer");
    public static JsonObject state = new JsonObject();
    /**
     * Poll ids whose banner has already been shown, so a repeated update for the same poll does
     * not expand or unhide it again.
     */
    private static final Set<String> SEEN = new HashSet<>();
    /**
     * Local nanoTime of the last parsed snapshot, used by time() to add the elapsed time.
     */
    private static long receivedAt;
    /**
     * Time a new poll id was first seen. The banner stays expanded for 12 seconds after it.
     */
    private static long bannerAt;
    /**
     * Set by dismiss() or logout, and cleared only when a new poll id arrives.
     */
    private static boolean hideBanner;

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(VOTE);
        event.register(ClientHooks.LEDGER);
    }

    @SubscribeEvent
    public static void layers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("kingdomtreasury", "public_vote"),
                (graphics, delta) -> render(graphics));
    }

    public static void request(String action, JsonObject data) {
        // Without a connection the request is dropped without any error.
        if (Minecraft.getInstance().getConnection() != null)
            PacketDistributor.sendToServer(new GovernancePackets.Request(action, data.toString()));
    }

    public static void open() {
        request("query", new JsonObject());
    }

    public static void receive(String json) {
        // Bad JSON or a missing field throws and is ignored. If a poll lacks "id", state is
        // already replaced, but the banner is not reset and no screen is updated.
        try {
            JsonObject data = JsonParser.parseString(json).getAsJsonObject();
            state = data;
            receivedAt = System.nanoTime();
            if (data.has("poll")) {
                String id = data.getAsJsonObject("poll").get("id").getAsString();
                if (SEEN.add(id)) {
                    bannerAt = System.nanoTime();
                    hideBanner = false;
                }
            }
            Minecraft mc = Minecraft.getInstance();
            // An open governance screen receives every snapshot; otherwise a screen opens only
            // when "open" is true.
            if (mc.screen instanceof GovernanceScreen current) current.accept(data);
            else if (data.has("open") && data.get("open").getAsBoolean()) mc.setScreen(new GovernanceScreen(data));
        } catch (RuntimeException ignored) {
        }
    }

    public static long time() {
        // With "now"=1000 and 2.5 s since receipt the result is 3500. Without "now" it returns 0.
        return state.has("now") ? state.get("now").getAsLong()
                + Math.max(0L, (System.nanoTime() - receivedAt) / 1_000_000L) : 0L;
    }

    public static void dismiss() {
        hideBanner = true;
    }

    public static Component tr(String key, Object... args) {
        return Component.translatable("realm.treasury." + key, args);
    }

    public static String question(JsonObject poll) {
        String q = poll.get("question").getAsString();
        // Translates the text only when it is a benefit key and the poll carries a non-null offer;
        // otherwise shows the raw question.
        return poll.has("offer") && !poll.get("offer").isJsonNull() && q.startsWith("realm.treasury.benefit.")
                ? Component.translatable(q).getString() : q;
    }

    public static String duration(long millis) {
        // For 125000 ms the result is "2:05"; 7300 s gives "2 h" by integer division; negative
        // input shows "0:00".
        long seconds = Math.max(0L, millis / 1000L);
        return seconds >= 3600L ? (seconds / 3600L) + " h"
                : String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    private static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        // The banner is not drawn while any screen is open, while the GUI is hidden, after a
        // dismissal, or when there is no poll.
        if (mc.player == null || mc.options.hideGui || mc.screen != null || hideBanner
                || !state.has("poll")) return;
        JsonObject poll = state.getAsJsonObject("poll");
        long left = poll.get("deadline").getAsLong() - time();
        if (left <= 0) return;
        boolean expanded = System.nanoTime() - bannerAt < 12_000_000_000L;
        // The width is clamped to leave a margin of at least 10 on each side of the GUI.
        int w = Math.min(expanded ? 366 : 240, g.guiWidth() - 20);
        int h = expanded ? 84 : 26;
        int x = (g.guiWidth() - w) / 2, y = 12;
        // A translucent shadow offset by 3 and 4 pixels sits behind the panel.
        g.fill(x + 3, y + 4, x + w + 3, y + h + 4, 0x55100D09);
        g.fillGradient(x, y, x + w, y + h, 0xF52D382F, 0xF018211D);
        g.fill(x, y, x + w, y + 1, 0xFFD6B36C);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF806A42);
        TreasuryArt.seal(g, x + 18, y + 13, 9);
        g.drawString(mc.font, tr("vote.banner"), x + 34, y + 8, 0xFFFFE3A4, false);
        String timer = duration(left);
        g.drawString(mc.font, timer, x + w - mc.font.width(timer) - 10, y + 8, 0xFFCAB988, false);
        if (expanded) {
            // The question is wrapped to the panel's inner width, and at most two lines are drawn.
            List<FormattedCharSequence> lines = mc.font.split(Component.literal(question(poll)), w - 28);
            for (int i = 0; i < Math.min(2, lines.size()); i++)
                g.drawString(mc.font, lines.get(i), x + 14, y + 29 + i * 11, 0xFFECE3CB, false);
            // The description is flattened to one line and cut to the width.
            if (poll.has("description") && !poll.get("description").getAsString().isBlank())
                g.drawString(mc.font, mc.font.plainSubstrByWidth(
                        poll.get("description").getAsString().replace('\n', ' '), w - 28), x + 14, y + 51, 0xFFD2C9B5, false);
            g.drawCenteredString(mc.font, tr("vote.key_hint", VOTE.getTranslatedKeyMessage()),
                    x + w / 2, y + 64, 0xFFD2BD8D);
        }
    }

    @EventBusSubscriber(modid = "kingdomtreasury", value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Each loop drains every queued press; presses are discarded when a screen is open or
            // no player exists.
            while (VOTE.consumeClick())
                if (mc.player != null && mc.screen == null) open();
            while (ClientHooks.LEDGER.consumeClick())
                if (mc.player != null && mc.screen == null) Net.send("query", new JsonObject());
        }
        /**
         * Lowest priority, so the multiplier applies after other handlers have set the speed.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void mining(PlayerEvent.BreakSpeed event) {
            Minecraft mc = Minecraft.getInstance();
            // Applies only to the local player in non-creative, non-spectator modes.
            if (event.getEntity() != mc.player || mc.player == null || mc.player.isCreative()
                    || mc.player.isSpectator() || !state.has("active")) return;
            for (JsonElement element : state.getAsJsonArray("active")) {
                JsonObject benefit = element.getAsJsonObject();
                // Only the first unexpired WORKS benefit counts, so boosts do not stack; strength
                // 25 multiplies the speed by 1.25.
                if (benefit.get("benefit").getAsString().equals("WORKS")
                        && benefit.get("expiresAt").getAsLong() > time()) {
                    // A zero speed stays zero, so blocks that cannot be broken are not made
                    // breakable.
                    if (event.getNewSpeed() > 0f)
                        event.setNewSpeed(event.getNewSpeed() * (1f + benefit.get("strength").getAsInt() / 100f));
                    return;
                }
            }
        }
        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clearing SEEN lets the same poll id expand again after reconnecting.
            state = new JsonObject();
            hideBanner = true;
            SEEN.clear();
        }
    }

    private GovernanceClient() {
    }
}
