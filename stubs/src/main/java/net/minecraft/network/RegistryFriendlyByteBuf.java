// Stand-in for Minecraft's RegistryFriendlyByteBuf: the packet bytes, with the game's string length caps on both sides.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteBuffer in;

    /** A buffer to write a packet into. */
    public RegistryFriendlyByteBuf() {
        in = null;
    }

    /** A buffer holding a received packet. */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        in = ByteBuffer.wrap(bytes);
    }

    public RegistryFriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
        out.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = in.getInt();
        // A UTF-8 character takes at most three bytes, so the byte count is capped before reading.
        if (length < 0 || length > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        byte[] bytes = new byte[length];
        in.get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
