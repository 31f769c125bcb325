// Stand-in for Minecraft's EditBox: one line of text typed at the cursor while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor;
    private Consumer<String> responder;
    protected Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void setCursorPosition(int position) {
        cursor = Math.clamp(position, 0, value.length());
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // No character filter here; the game's box also drops characters that aren't allowed in
        // chat.
        if (!isFocused() || value.length() >= maxLength) return false;
        int at = cursor;
        setValue(value.substring(0, at) + character + value.substring(at));
        cursor = at + 1;
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        boolean empty = value.isEmpty() && hint != null;
        graphics.drawString(font, empty ? hint.getString() : value, getX() + 4, getY() + 5, empty ? 0xFF808080 : 0xFFE0E0E0, true);
    }
}
