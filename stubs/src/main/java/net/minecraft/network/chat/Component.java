// Stand-in for Minecraft's Component: literal text, or a key resolved from the loaded language with %s arguments.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Component {
    /** The loaded en_us language, filled by the host from each mod's assets. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        // A key that the language lacks shows as the key itself, as in the game.
        if (args == null || !LANGUAGE.containsKey(text)) return text;
        return String.format(Locale.ROOT, LANGUAGE.get(text),
                Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toArray());
    }
}
