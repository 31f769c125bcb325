// Stand-in for Minecraft's Font: 6 px a character, lines wrapped at word breaks.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts as 6 px here, whereas the game's Font adds up each glyph's own
        // width.
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.clamp(width / 6, 0, text.length()));
    }

    public List<FormattedCharSequence> split(Component text, int width) {
        int max = Math.max(1, width / 6);
        // As many whole words as fit, else a word cut at the line's end.
        Pattern line = Pattern.compile(".{1," + max + "}(?=\\s|$)|.{1," + max + "}");
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            Matcher matcher = line.matcher(paragraph.strip());
            if (paragraph.isBlank()) lines.add(new FormattedCharSequence(""));
            while (matcher.find()) {
                if (!matcher.group().isBlank()) lines.add(new FormattedCharSequence(matcher.group().strip()));
            }
        }
        return lines;
    }
}
