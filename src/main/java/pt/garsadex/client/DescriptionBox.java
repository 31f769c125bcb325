/*
 * Shows a read-only block of text in a framed box that scrolls. The text is wrapped once in the
 * constructor, and the stored lines drive both the inner height given to the scroll base and the
 * line-by-line drawing. Lines outside the visible scroll window are skipped when drawing.
 */
package pt.garsadex.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Caixa de descrição com barra de scroll nativa (padrão Minecraft).
 */
public final class DescriptionBox extends AbstractScrollWidget {
    /**
     * Vertical step per wrapped line. It is also the scroll rate, so one scroll step moves exactly
     * one line.
     */
    private static final int LINE_HEIGHT = 11;

    private final String value;
    private final List<FormattedCharSequence> lines;

    public DescriptionBox(int x, int y, int width, int height, String value) {
        super(x, y, width, height, Component.literal(value));
        this.value = value;
        Font font = Minecraft.getInstance().font;
        // The wrap width leaves 16 pixels for padding and scroll bar, with a floor of 1, so a
        // widget 10 wide still wraps at 1 pixel instead of a zero or negative width.
        lines = font.split(Component.literal(value), Math.max(1, width - 16));
    }

    public String getValue() { return value; }

    @Override
    protected int getInnerHeight() {
        // Five wrapped lines give 55 pixels, and the base class compares this with the box height
        // to size the scroll range.
        return lines.size() * LINE_HEIGHT;
    }

    @Override
    protected double scrollRate() {
        return LINE_HEIGHT;
    }

    @Override
    protected void renderBackground(GuiGraphics g) {
        // The border colour switches while focused, which is the only visual focus cue here.
        TreasuryArt.frame(g, getX(), getY(), getWidth(), getHeight(), 0xFFF7EBCD,
                isFocused() ? 0xFF55704F : 0xFFC6AB74);
    }

    @Override
    protected void renderContents(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        for (int i = 0; i < lines.size(); i++) {
            int py = getY() + innerPadding() + i * LINE_HEIGHT;
            // A line is skipped when its bottom lies above the scrolled top edge or its top lies
            // below the scrolled bottom edge, so only lines that may be visible are drawn.
            if (py + font.lineHeight < getY() + scrollAmount()
                    || py > getY() + getHeight() + scrollAmount()) {
                continue;
            }
            g.drawString(font, lines.get(i), getX() + innerPadding(), py, TreasuryArt.INK, false);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
