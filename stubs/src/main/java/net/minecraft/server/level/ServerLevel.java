// Stand-in for Minecraft's ServerLevel: the overworld, holding the world's saved data.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel implements LevelAccessor {
    public final RandomSource random = RandomSource.create();
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) {
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
