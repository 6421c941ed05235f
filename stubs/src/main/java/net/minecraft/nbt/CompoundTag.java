// Stand-in for Minecraft's CompoundTag (the game is not available here): only what the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Named tags, each keeping its type. Keys keep their insertion order. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            copy.tags.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    public int size() {
        return tags.size();
    }

    // ---- put ----

    /** put: stores the tag and returns the one it replaced, or null. */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(tag, "tag"));
    }

    /** putByte. */
    public void m_128344_(String key, byte value) {
        m_128365_(key, ValueTag.ofByte(value));
    }

    /** putInt. */
    public void m_128405_(String key, int value) {
        m_128365_(key, ValueTag.ofInt(value));
    }

    /** putLong. */
    public void m_128356_(String key, long value) {
        m_128365_(key, ValueTag.ofLong(value));
    }

    /** putDouble. */
    public void m_128347_(String key, double value) {
        m_128365_(key, ValueTag.ofDouble(value));
    }

    /** putString. */
    public void m_128359_(String key, String value) {
        m_128365_(key, ValueTag.ofString(Objects.requireNonNull(value, "value")));
    }

    /** putBoolean: a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        m_128344_(key, (byte) (value ? 1 : 0));
    }

    /** putUUID: an int array of four ints, most significant first. */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        m_128365_(key, ValueTag.ofIntArray(new int[] {
                (int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // ---- checks ----

    /** contains(key): any tag under the key. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): a tag of that type id under the key; 99 matches any number type. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        byte id = tag.getId();
        return id == type || (type == TAG_ANY_NUMERIC && ValueTag.isNumeric(id));
    }

    /** hasUUID: an int array of length 4 under the key. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ValueTag value && value.getId() == TAG_INT_ARRAY
                && ((int[]) value.value()).length == 4;
    }

    /** remove. */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    // ---- get ----

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag value && ValueTag.isNumeric(value.getId()) ? value.number() : null;
    }

    /** getByte: 0 when absent or not a number. */
    public byte m_128445_(String key) {
        Number n = number(key);
        return n == null ? 0 : n.byteValue();
    }

    /** getInt: 0 when absent or not a number. */
    public int m_128451_(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** getLong: 0 when absent or not a number. */
    public long m_128454_(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    /** getDouble: 0 when absent or not a number. */
    public double m_128459_(String key) {
        Number n = number(key);
        return n == null ? 0.0D : n.doubleValue();
    }

    /** getBoolean: the byte is not 0. */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag value && value.getId() == TAG_STRING ? (String) value.value() : "";
    }

    /** getUUID: throws IllegalArgumentException where no UUID is stored (check m_128403_ first). */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) {
            throw new IllegalArgumentException("No UUID stored under " + key);
        }
        int[] a = (int[]) ((ValueTag) tags.get(key)).value();
        long most = ((long) a[0] << 32) | (a[1] & 0xFFFFFFFFL);
        long least = ((long) a[2] << 32) | (a[3] & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    /** getCompound: the stored compound, or a new empty one (not stored) when absent or of another type. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /**
     * getList: the stored list when its elements are of that type id (or it is empty), else a new
     * empty list (not stored).
     */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT-like text, e.g. {Iban:"DE..",CardVersion:1}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(plainKey(entry.getKey()) ? entry.getKey() : ValueTag.quote(entry.getKey()))
                    .append(':').append(entry.getValue());
        }
        return sb.append('}').toString();
    }

    private static boolean plainKey(String key) {
        if (key.isEmpty()) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || c == '+';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    // ---- for NbtIo ----

    Map<String, Tag> entries() {
        return tags;
    }
}
