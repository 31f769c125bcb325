// Stand-in for Minecraft's NBT Tag; values are kept as adventure-nbt tags, which write the real binary format.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

public interface Tag {
    int TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10,
            TAG_INT_ARRAY = 11;

    byte getId();

    /** Stand-in: the adventure-nbt form that NbtIo writes. */
    BinaryTag binary();

    static Tag of(BinaryTag tag) {
        return tag instanceof CompoundBinaryTag compound ? CompoundTag.of(compound)
                : tag instanceof ListBinaryTag list ? ListTag.of(list) : new Value(tag);
    }

    /** A number, string or array. */
    record Value(BinaryTag binary) implements Tag {
        public byte getId() {
            return binary.type().id();
        }
    }
}
