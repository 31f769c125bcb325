// Stand-in for Minecraft's DimensionDataStorage: reads data/NAME.dat once, falls back to the factory's constructor
// when the file is missing or unreadable, and writes dirty data when the server saves.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) cache.put(name, data = read(factory, name));
        return data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = folder.resolve(name + ".dat");
        if (Files.exists(file)) {
            try {
                // Reads without data fixing; the game upgrades older data when the factory names a
                // fix type.
                return factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
            } catch (IOException | RuntimeException error) {
                LogUtils.getLogger().error("Error loading saved data: {}", name, error);
            }
        }
        return factory.constructor().get();
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(folder);
                NbtIo.writeCompressed(NbtUtils.addCurrentDataVersion(root), folder.resolve(name + ".dat"));
            } catch (IOException error) {
                // A failed write throws and ends the save; the game logs it and saves the rest.
                throw new UncheckedIOException(error);
            }
            data.setDirty(false);
        });
    }
}
