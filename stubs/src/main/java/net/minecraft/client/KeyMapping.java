// Stand-in for Minecraft's KeyMapping: counts presses until the mod consumes them.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    /** A press of the bound key. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The key's name; the stand-in knows the function keys alone (GLFW 290 is F1). */
    public Component getTranslatedKeyMessage() {
        return Component.literal("F" + (key - 289));
    }
}
