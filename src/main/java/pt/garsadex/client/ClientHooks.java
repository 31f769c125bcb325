/*
 * Client side of the crown ledger: a key binding and a screen that draws a JSON view sent by the
 * server. open parses the JSON and either swaps the view into a Ledger that is already showing or
 * opens a new one, so later replies refresh the screen in place. Ledger reads the balances,
 * history and message fields from that view on every frame in renderBackground.
 */
package pt.garsadex.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** The crown ledger on the client: its key and the screen that shows the server's ledger view. */
public final class ClientHooks {
    /**
     * Bound to F7 by default and listed under the multiplayer category; the label is a translation
     * key.
     */
    public static final KeyMapping LEDGER = new KeyMapping(
            "realm.treasury.key.ledger", GLFW.GLFW_KEY_F7, "key.categories.multiplayer");

    private ClientHooks() {
    }

    /** Opens the ledger, or refreshes it in place when it is already open. A malformed view is dropped. */
    public static void open(String json) {
        // A parse error and a value that is not a JSON object both throw RuntimeException
        // subclasses, which end the call with the screen unchanged.
        try {
            JsonObject view = JsonParser.parseString(json).getAsJsonObject();
            Minecraft mc = Minecraft.getInstance();
            // Reusing the open Ledger keeps its layout and Close button and replaces only the
            // data, which the next frame draws.
            if (mc.screen instanceof Ledger ledger) ledger.view = view;
            else mc.setScreen(new Ledger(view));
        } catch (RuntimeException ignored) {
        }
    }

    private static final class Ledger extends Screen {
        private JsonObject view;
        /**
         * Panel bounds, computed in init from the current window size.
         */
        private int x, y, w, h;

        Ledger(JsonObject view) {
            super(GovernanceClient.tr("ledger.title"));
            this.view = view;
        }

        @Override
        protected void init() {
            // Capped at 360 by 300 with an 8-pixel margin on each side; on a 300-wide window, w =
            // min(360, 284) = 284 and x = (300 - 284) / 2 = 8.
            w = Math.min(360, width - 16);
            h = Math.min(300, height - 16);
            x = (width - w) / 2;
            y = (height - h) / 2;
            // Close sits 31 pixels above the panel's bottom edge and 10 in from its left edge.
            addRenderableWidget(new TreasuryArt.Button(x + 10, y + h - 31, 82, GovernanceClient.tr("close"), this::onClose));
        }

        /** The ledger is drawn as the background, so the Close button paints over it. */
        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
            super.renderBackground(g, mx, my, partial);
            TreasuryArt.frame(g, x, y, w, h, TreasuryArt.PAPER, TreasuryArt.GOLD);
            TreasuryArt.seal(g, x + 20, y + 16, 9);
            g.drawString(font, title, x + 38, y + 12, TreasuryArt.INK, false);
            int line = y + 36;
            // One row per currency in balances, 12 pixels apart, formatted by
            // GovernanceScreen.money from the amount and the currency name.
            for (Map.Entry<String, JsonElement> balance : view.getAsJsonObject("balances").entrySet()) {
                g.drawString(font, GovernanceClient.tr("ledger.balance",
                        GovernanceScreen.money(balance.getValue().getAsLong(), balance.getKey())), x + 12, line, TreasuryArt.INK, false);
                line += 12;
            }
            // Rows stop where the Close button begins; the newest come first.
            for (JsonElement element : view.getAsJsonArray("history")) {
                // The step comes before the check, so one blank row separates balances from
                // history; rows stop once the next would fall below y + h - 48.
                if ((line += 12) > y + h - 48) break;
                JsonObject entry = element.getAsJsonObject();
                // The lower-cased kind picks the label key, so VOTE_RETURNED becomes
                // kind.vote_returned.
                String text = GovernanceClient.tr("ledger.entry",
                        GovernanceClient.tr("kind." + entry.get("kind").getAsString().toLowerCase(Locale.ROOT)),
                        GovernanceScreen.money(entry.get("amount").getAsLong(), entry.get("currency").getAsString())).getString();
                // Cut to the panel width less 24 pixels so long rows stay inside the frame.
                g.drawString(font, font.plainSubstrByWidth(text, w - 24), x + 12, line, TreasuryArt.MUTED, false);
            }
            String message = view.get("message").getAsString();
            // The message is a translation key; CrownService sends an empty string for a valid
            // query, so nothing is drawn then.
            if (!message.isBlank()) g.drawString(font, Component.translatable(message), x + 12, y + h - 10, 0xFF8A4134, false);
        }

        @Override
        public boolean isPauseScreen() {
            // The game keeps running while the ledger is open.
            return false;
        }
    }
}
