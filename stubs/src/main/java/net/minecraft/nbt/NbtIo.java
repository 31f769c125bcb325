// Stand-in for Minecraft's NbtIo: gzip-compressed binary NBT, read and written by adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        BinaryTagIO.writer().write(tag.binary(), file, BinaryTagIO.Compression.GZIP);
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        return CompoundTag.of(BinaryTagIO.unlimitedReader().read(file, BinaryTagIO.Compression.GZIP));
    }
}
