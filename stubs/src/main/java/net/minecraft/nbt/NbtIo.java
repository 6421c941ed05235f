// Stand-in for Minecraft's NbtIo (the game is not available here): only what the mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Reads and writes a CompoundTag as a file. The format is this stand-in's own, laid out as NBT is:
 * each named tag is its type id, its name and its payload; a compound's entries end with a type id 0.
 * Strings are an int byte length and UTF-8 bytes; arrays and lists an int count first (a list also
 * the element type id before it).
 */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** Writes the tag to the file (through a temporary file beside it, then moved into place). */
    public static void write(CompoundTag tag, File file) throws IOException {
        Path target = file.toPath().toAbsolutePath();
        Path dir = target.getParent();
        if (dir != null) {
            Files.createDirectories(dir);
        }
        Path temp = Files.createTempFile(dir, target.getFileName().toString(), ".tmp");
        try {
            try (OutputStream raw = Files.newOutputStream(temp);
                 DataOutputStream out = new DataOutputStream(new BufferedOutputStream(raw))) {
                out.writeByte(Tag.TAG_COMPOUND);
                writeString(out, "");
                writePayload(out, tag);
            }
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /** Reads the tag from the file; null when the file does not exist. */
    public static CompoundTag read(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        try (InputStream raw = Files.newInputStream(file.toPath());
             DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
            byte id = in.readByte();
            if (id != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound, found type " + id + " in " + file);
            }
            readString(in);
            return (CompoundTag) readPayload(in, id, 0);
        }
    }

    /**
     * Minecraft's NbtIo writes strings with DataOutput.writeUTF, a two-byte length and modified
     * UTF-8, so files from this stub and from the game are laid out differently.
     */
    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative string length " + length);
        }
        return new String(in.readNBytes(length), StandardCharsets.UTF_8);
    }

    private static int readCount(DataInputStream in) throws IOException {
        int count = in.readInt();
        if (count < 0) {
            throw new IOException("Negative length " + count);
        }
        return count;
    }

    private static void writePayload(DataOutputStream out, Tag tag) throws IOException {
        if (tag instanceof CompoundTag compound) {
            for (Map.Entry<String, Tag> entry : compound.entries().entrySet()) {
                out.writeByte(entry.getValue().getId());
                writeString(out, entry.getKey());
                writePayload(out, entry.getValue());
            }
            out.writeByte(Tag.TAG_END);
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag element : list) {
                writePayload(out, element);
            }
        } else {
            Object value = ((ValueTag) tag).value();
            switch (tag.getId()) {
                case Tag.TAG_BYTE -> out.writeByte((Byte) value);
                case Tag.TAG_SHORT -> out.writeShort((Short) value);
                case Tag.TAG_INT -> out.writeInt((Integer) value);
                case Tag.TAG_LONG -> out.writeLong((Long) value);
                case Tag.TAG_FLOAT -> out.writeFloat((Float) value);
                case Tag.TAG_DOUBLE -> out.writeDouble((Double) value);
                case Tag.TAG_STRING -> writeString(out, (String) value);
                case Tag.TAG_BYTE_ARRAY -> {
                    byte[] a = (byte[]) value;
                    out.writeInt(a.length);
                    out.write(a);
                }
                case Tag.TAG_INT_ARRAY -> {
                    int[] a = (int[]) value;
                    out.writeInt(a.length);
                    for (int v : a) out.writeInt(v);
                }
                case Tag.TAG_LONG_ARRAY -> {
                    long[] a = (long[]) value;
                    out.writeInt(a.length);
                    for (long v : a) out.writeLong(v);
                }
                default -> throw new IOException("Unknown tag type " + tag.getId());
            }
        }
    }

    private static Tag readPayload(DataInputStream in, byte id, int depth) throws IOException {
        // Nesting too deep throws IOException here, while Minecraft's reader throws a
        // RuntimeException past the same depth of 512.
        if (depth > MAX_DEPTH) {
            throw new IOException("Tags nested deeper than " + MAX_DEPTH);
        }
        switch (id) {
            case Tag.TAG_BYTE: return ValueTag.ofByte(in.readByte());
            case Tag.TAG_SHORT: return ValueTag.ofShort(in.readShort());
            case Tag.TAG_INT: return ValueTag.ofInt(in.readInt());
            case Tag.TAG_LONG: return ValueTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT: return ValueTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE: return ValueTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING: return ValueTag.ofString(readString(in));
            case Tag.TAG_BYTE_ARRAY: {
                int n = readCount(in);
                byte[] a = in.readNBytes(n);
                if (a.length != n) throw new IOException("Truncated byte array");
                return ValueTag.ofByteArray(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readCount(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return ValueTag.ofIntArray(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[readCount(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return ValueTag.ofLongArray(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int n = readCount(in);
                ListTag list = new ListTag();
                // A non-empty list of end tags throws IOException here, while Minecraft's reader
                // throws a RuntimeException.
                if (n > 0 && elementType == Tag.TAG_END) {
                    throw new IOException("List of end tags with " + n + " elements");
                }
                for (int i = 0; i < n; i++) {
                    list.add(readPayload(in, elementType, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                while (true) {
                    byte entryId = in.readByte();
                    if (entryId == Tag.TAG_END) {
                        return compound;
                    }
                    String name = readString(in);
                    compound.m_128365_(name, readPayload(in, entryId, depth + 1));
                }
            }
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }
}
