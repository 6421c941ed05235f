// Stand-in for Minecraft's Tag (the game is not available here): only what the mod calls.
package net.minecraft.nbt;

/** One NBT value; its type id tells which kind. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric type (1 to 6) in CompoundTag's contains check. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy. */
    Tag copy();
}
