// Stand-in for Minecraft's NbtUtils.
package net.minecraft.nbt;

public final class NbtUtils {
    /** The data version of Minecraft 1.21.1. */
    public static final int DATA_VERSION = 3955;

    private NbtUtils() {
    }

    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }
}
