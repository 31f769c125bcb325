// Stand-in for Minecraft's HolderLookup: the registries handed to saved data, which the mod never reads.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
