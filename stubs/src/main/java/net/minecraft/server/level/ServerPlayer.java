// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermissions(int level) {
        // Fixed level here; the game asks the server's op list.
        return permissionLevel >= level;
    }
}
