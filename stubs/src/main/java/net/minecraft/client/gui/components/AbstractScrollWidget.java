// Stand-in for Minecraft's AbstractScrollWidget: the stand-in never scrolls, so contents stay at the top.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractScrollWidget extends AbstractWidget {
    protected AbstractScrollWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    protected abstract int getInnerHeight();

    protected abstract double scrollRate();

    protected abstract void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected void renderBackground(GuiGraphics graphics) {
    }

    protected int innerPadding() {
        return 4;
    }

    /**
     * Always 0 here; the game's widget tracks a scroll amount that the mouse wheel changes.
     */
    protected double scrollAmount() {
        return 0;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        renderContents(graphics, mouseX, mouseY, partialTick);
    }
}
