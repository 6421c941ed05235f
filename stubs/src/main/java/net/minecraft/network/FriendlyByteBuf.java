// Stand-in for Minecraft's FriendlyByteBuf (the game is not available here): only what the mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.network.chat.Component;

/**
 * A packet buffer over real bytes: a growable byte array with a write index and a read index.
 * Reading past the written bytes throws IndexOutOfBoundsException.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private static final int MAX_COMPONENT_LENGTH = 262144;

    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    /** An empty buffer to write into. */
    public FriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    /** A buffer holding these bytes, to read them (and possibly write more after them). */
    public FriendlyByteBuf(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }

    /** How many written bytes are still unread. */
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    // ---- raw bytes ----

    private void put(int b) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(16, bytes.length * 2));
        }
        bytes[writerIndex++] = (byte) b;
    }

    private void putAll(byte[] data) {
        if (writerIndex + data.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(writerIndex + data.length, bytes.length * 2));
        }
        System.arraycopy(data, 0, bytes, writerIndex, data.length);
        writerIndex += data.length;
    }

    private byte take() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex("
                    + writerIndex + ")");
        }
        return bytes[readerIndex++];
    }

    private byte[] take(int length) {
        if (length < 0 || length > readableBytes()) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
        byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    // ---- booleans ----

    public FriendlyByteBuf writeBoolean(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return take() != 0;
    }

    // ---- var-ints and var-longs: 7 bits a byte, low bits first, high bit set where more follow ----

    /** writeVarInt. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            put((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    /** readVarInt: at most 5 bytes. */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = take();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** writeVarLong. */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            put((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put((int) value);
        return this;
    }

    /** readVarLong: at most 10 bytes. */
    public long m_130258_() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            byte b = take();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    // ---- strings: var-int byte length, then UTF-8 ----

    /** writeUtf: at most 32767 characters. */
    public FriendlyByteBuf m_130070_(String value) {
        return writeUtf(value, MAX_STRING_LENGTH);
    }

    /** readUtf: at most 32767 characters. */
    public String m_130277_() {
        return readUtf(MAX_STRING_LENGTH);
    }

    private FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length()
                    + " characters, max " + maxLength + ")");
        }
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        if (data.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + data.length + " bytes encoded, max "
                    + maxLength * 3 + ")");
        }
        m_130130_(data.length);
        putAll(data);
        return this;
    }

    private String readUtf(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        String value = new String(take(length), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    // ---- components: their JSON text ----

    /** writeComponent. */
    public FriendlyByteBuf m_130083_(Component component) {
        return writeUtf(Component.Serializer.m_130703_(component), MAX_COMPONENT_LENGTH);
    }

    /** readComponent. */
    public Component m_130238_() {
        return Component.Serializer.m_130701_(readUtf(MAX_COMPONENT_LENGTH));
    }
}
