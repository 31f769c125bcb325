// Stand-in for Minecraft's client: one window of a fixed GUI size, its player and its open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public static final int GUI_WIDTH = 960, GUI_HEIGHT = 540;
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public final Options options = new Options();
    public Screen screen;
    public LocalPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Always 960×540 here, unlike the game, which uses the window's scaled GUI size.
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
