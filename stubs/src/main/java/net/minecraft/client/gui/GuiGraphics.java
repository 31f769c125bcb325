// Stand-in for Minecraft's GuiGraphics: paints on a headless image and records every string it draws.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<String> strings = new ArrayList<>();
    public final BufferedImage image;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        canvas = image.createGraphics();
        canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    /**
     * The image's width here, where the game gives the scaled window width.
     */
    public int guiWidth() {
        return image.getWidth();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        canvas.setTransform(pose.last());
        canvas.setPaint(new GradientPaint(0, Math.min(y1, y2), new Color(top, true), 0, Math.max(y1, y2), new Color(bottom, true)));
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Returns nothing and ignores font and shadow here, whereas the game's drawString draws a drop
     * shadow when asked and returns the end x.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        canvas.setTransform(pose.last());
        canvas.setColor(new Color(color, true));
        canvas.drawString(text, x, y + 8);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
}
