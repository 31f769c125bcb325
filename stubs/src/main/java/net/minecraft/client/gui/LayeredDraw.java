// Stand-in for Minecraft's LayeredDraw: the HUD layers drawn under any open screen.
package net.minecraft.client.gui;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, float partialTick);
    }
}
