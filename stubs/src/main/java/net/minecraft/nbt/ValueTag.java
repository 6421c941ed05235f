// Stand-in for Minecraft's value tags (IntTag, StringTag, ...) (the game is not available here): only what the mod calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

/**
 * A number, string or array tag: its type id and its value (Byte, Short, Integer, Long, Float,
 * Double, String, byte[], int[] or long[], matching the id).
 */
final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    private ValueTag(byte id, Object value) {
        this.id = id;
        this.value = Objects.requireNonNull(value, "value");
    }

    static ValueTag ofByte(byte v) { return new ValueTag(TAG_BYTE, v); }
    static ValueTag ofShort(short v) { return new ValueTag(TAG_SHORT, v); }
    static ValueTag ofInt(int v) { return new ValueTag(TAG_INT, v); }
    static ValueTag ofLong(long v) { return new ValueTag(TAG_LONG, v); }
    static ValueTag ofFloat(float v) { return new ValueTag(TAG_FLOAT, v); }
    static ValueTag ofDouble(double v) { return new ValueTag(TAG_DOUBLE, v); }
    static ValueTag ofString(String v) { return new ValueTag(TAG_STRING, v); }
    static ValueTag ofByteArray(byte[] v) { return new ValueTag(TAG_BYTE_ARRAY, v.clone()); }
    static ValueTag ofIntArray(int[] v) { return new ValueTag(TAG_INT_ARRAY, v.clone()); }
    static ValueTag ofLongArray(long[] v) { return new ValueTag(TAG_LONG_ARRAY, v.clone()); }

    static boolean isNumeric(byte id) {
        return id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    /** The value as stored; arrays are not copied, so callers must not change them. */
    Object value() {
        return value;
    }

    Number number() {
        return (Number) value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> ofByteArray((byte[]) value);
            case TAG_INT_ARRAY -> ofIntArray((int[]) value);
            case TAG_LONG_ARRAY -> ofLongArray((long[]) value);
            default -> this; // numbers and strings are immutable
        };
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueTag other) || other.id != id) {
            return false;
        }
        return switch (id) {
            case TAG_BYTE_ARRAY -> Arrays.equals((byte[]) value, (byte[]) other.value);
            case TAG_INT_ARRAY -> Arrays.equals((int[]) value, (int[]) other.value);
            case TAG_LONG_ARRAY -> Arrays.equals((long[]) value, (long[]) other.value);
            default -> value.equals(other.value);
        };
    }

    @Override
    public int hashCode() {
        int h = switch (id) {
            case TAG_BYTE_ARRAY -> Arrays.hashCode((byte[]) value);
            case TAG_INT_ARRAY -> Arrays.hashCode((int[]) value);
            case TAG_LONG_ARRAY -> Arrays.hashCode((long[]) value);
            default -> value.hashCode();
        };
        return 31 * id + h;
    }

    /** SNBT-like text: 1b, 2s, 3, 4L, 5.0f, 6.0d, "text", [B;1b], [I;1], [L;1L]. */
    @Override
    public String toString() {
        switch (id) {
            case TAG_BYTE: return value + "b";
            case TAG_SHORT: return value + "s";
            case TAG_INT: return value.toString();
            case TAG_LONG: return value + "L";
            case TAG_FLOAT: return value + "f";
            case TAG_DOUBLE: return value + "d";
            case TAG_STRING: return quote((String) value);
            case TAG_BYTE_ARRAY: {
                StringBuilder sb = new StringBuilder("[B;");
                byte[] a = (byte[]) value;
                // Each element gets a lowercase b here, while Minecraft's SNBT text marks
                // byte-array elements with an uppercase B.
                for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('b');
                return sb.append(']').toString();
            }
            case TAG_INT_ARRAY: {
                StringBuilder sb = new StringBuilder("[I;");
                int[] a = (int[]) value;
                for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]);
                return sb.append(']').toString();
            }
            default: {
                StringBuilder sb = new StringBuilder("[L;");
                long[] a = (long[]) value;
                for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('L');
                return sb.append(']').toString();
            }
        }
    }

    /**
     * Double quotes are always used here, with any inner one escaped, while Minecraft switches to
     * single quotes when the text has a double quote and no single quote.
     */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
