// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;

import net.kyori.adventure.nbt.ListBinaryTag;

public class ListTag extends ArrayList<Tag> implements Tag {
    public byte getId() {
        return TAG_LIST;
    }

    /** The type of the elements; 0 while the list is empty. */
    public byte getElementType() {
        return isEmpty() ? 0 : get(0).getId();
    }

    public ListBinaryTag binary() {
        return ListBinaryTag.from(stream().map(Tag::binary).toList());
    }

    static ListTag of(ListBinaryTag list) {
        ListTag result = new ListTag();
        list.forEach(tag -> result.add(Tag.of(tag)));
        return result;
    }
}
