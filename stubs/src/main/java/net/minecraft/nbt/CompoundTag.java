// Stand-in for Minecraft's CompoundTag: the members the mod calls, with the game's UUID layout (four ints).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.IntArrayBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() {
        return TAG_COMPOUND;
    }

    public CompoundBinaryTag binary() {
        Map<String, BinaryTag> result = new LinkedHashMap<>();
        tags.forEach((key, tag) -> result.put(key, tag.binary()));
        return CompoundBinaryTag.from(result);
    }

    static CompoundTag of(CompoundBinaryTag compound) {
        CompoundTag result = new CompoundTag();
        compound.forEach(entry -> result.put(entry.getKey(), Tag.of(entry.getValue())));
        return result;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        put(key, new Value(IntBinaryTag.intBinaryTag(value)));
    }

    public void putLong(String key, long value) {
        put(key, new Value(LongBinaryTag.longBinaryTag(value)));
    }

    public void putString(String key, String value) {
        put(key, new Value(StringBinaryTag.stringBinaryTag(value)));
    }

    public void putByteArray(String key, byte[] value) {
        put(key, new Value(ByteArrayBinaryTag.byteArrayBinaryTag(value)));
    }

    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        put(key, new Value(IntArrayBinaryTag.intArrayBinaryTag((int) (most >> 32), (int) most, (int) (least >> 32), (int) least)));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Compares the id exactly here, while the game also lets type 99 match any number tag.
     */
    public boolean contains(String key, int type) {
        return tags.containsKey(key) && tags.get(key).getId() == type;
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Value(NumberBinaryTag number) ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof Value(NumberBinaryTag number) ? number.longValue() : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof Value(StringBinaryTag text) ? text.value() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof Value(ByteArrayBinaryTag bytes) ? bytes.value() : new byte[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof Value(IntArrayBinaryTag ints) && ints.size() == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = ((IntArrayBinaryTag) ((Value) tags.get(key)).binary()).value();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
