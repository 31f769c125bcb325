// Stand-in for Minecraft's MultiLineEditBox: typed text with a character limit and a placeholder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Extends EditBox here; the game's box is a separate scrolling multi-line widget.
 */
public class MultiLineEditBox extends EditBox {
    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(font, x, y, width, height, message);
        setMaxLength(Integer.MAX_VALUE);
        hint = placeholder;
    }

    public void setCharacterLimit(int limit) {
        setMaxLength(limit);
    }

    public void setValueListener(Consumer<String> listener) {
        setResponder(listener);
    }
}
