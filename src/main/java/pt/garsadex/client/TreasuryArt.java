/*
 * Drawing helpers and a button widget in one parchment palette, used by GovernanceScreen for all
 * of its panels and controls. frame fills a rectangle and outlines it with a one-pixel border
 * inside its bounds; seal draws a filled disc with a small light mark; Button runs its action only
 * while active and shrinks its label to fit its width.
 */
package pt.garsadex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class TreasuryArt {
    static final int INK = 0xFF3B3024;
    static final int MUTED = 0xFF786B56;
    static final int GOLD = 0xFFB28A4D;
    static final int PAPER = 0xFFE8D8B5;

    /**
     * The border is drawn inside the w by h box, so a frame never grows past its given size.
     */
    static void frame(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 1, border);
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x, y, x + 1, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);
    }

    static void seal(GuiGraphics g, int cx, int cy, int r) {
        for (int i = -r; i <= r; i++) {
            // Each row is a chord of the circle, e.g. r 9 gives 9 on row 0 (19 pixels wide) and 0
            // on row 9 (1 pixel).
            int half = (int) Math.sqrt(Math.max(0, r * r - i * i));
            g.fill(cx - half, cy + i, cx + half + 1, cy + i + 1, 0xFFAE8548);
        }
        g.fill(cx - r + 4, cy + 3, cx + r - 3, cy + 5, 0xFFF0D49A);
        // Three light bars share a bottom edge, with the middle bar two pixels taller.
        for (int dx : new int[]{-4, 0, 4}) {
            g.fill(cx + dx - 1, cy - 4 + (dx == 0 ? -2 : 0), cx + dx + 2, cy + 2, 0xFFF0D49A);
        }
    }

    static final class Button extends AbstractButton {
        private final Runnable action;

        Button(int x, int y, int w, Component label, Runnable action) {
            super(x, y, w, 20, label);
            this.action = action;
        }

        @Override
        public void onPress() {
            // The active check is repeated here as well as in the base widget's input handling.
            if (active) action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            frame(g, getX(), getY(), width, height,
                active && isHoveredOrFocused() ? 0xFFF7EDCF : active ? 0xFFDCC69C : 0xFFD4C8AF,
                active && isHoveredOrFocused() ? 0xFF4F6B51 : GOLD);
            Font font = Minecraft.getInstance().font;
            // Label scale, e.g. a 200-pixel label on a 110-wide button gives 100/200 = 0.5; never
            // above 1, and the max guards an empty label.
            float s = Math.min(1f, (width - 10f) / Math.max(1, font.width(getMessage())));
            g.pose().pushPose();
            // Centres the scaled label horizontally and centres an 8-pixel text line vertically in
            // the 20-pixel height.
            g.pose().translate(getX() + (width - font.width(getMessage()) * s) / 2f,
                getY() + (20f - 8f * s) / 2f, 0);
            g.pose().scale(s, s, 1f);
            g.drawString(font, getMessage(), 0, 0, active ? INK : MUTED, false);
            // Pops the translate and scale so later widgets draw unscaled.
            g.pose().popPose();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    private TreasuryArt() {}
}
