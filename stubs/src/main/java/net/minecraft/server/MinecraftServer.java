// Stand-in for Minecraft's MinecraftServer: a world folder, a player list and a tick count on the thread that made it.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Thread thread = Thread.currentThread();
    private final Path world;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() { };
    private final ServerLevel overworld;
    private final PlayerList players = new PlayerList();
    private int tickCount;

    public MinecraftServer(Path world) {
        this.world = world;
        overworld = new ServerLevel(this, new DimensionDataStorage(world.resolve("data"), registries));
    }

    /**
     * Only bumps the count and posts Post; the game's tick also posts ServerTickEvent.Pre first
     * and runs the levels.
     */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Path getWorldPath(LevelResource resource) {
        return world.resolve(resource.id()).normalize();
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public PlayerList getPlayerList() {
        return players;
    }

    public int getTickCount() {
        return tickCount;
    }
}
