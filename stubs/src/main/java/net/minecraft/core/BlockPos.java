// Stand-in for Minecraft's BlockPos (the game is not available here): only what the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    public BlockPos m_121945_(Direction direction) {
        return m_7918_(direction.stepX(), direction.stepY(), direction.stepZ());
    }
    public BlockPos m_7949_() { return this; }

    public double m_123331_(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Packs the position into one long: 26 bits x, 26 bits z, 12 bits y. */
    public long m_121878_() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static BlockPos m_122022_(long packed) {
        int px = (int) (packed >> 38);
        int py = (int) (packed << 52 >> 52);
        int pz = (int) (packed << 26 >> 38);
        return new BlockPos(px, py, pz);
    }

    /**
     * This stub builds every position up front as a new object, with z changing fastest and x
     * slowest; Minecraft instead yields one reused mutable position lazily, with x fastest, so
     * callers there must copy each one.
     */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        List<BlockPos> all = new ArrayList<>();
        for (int px = Math.min(a.x, b.x); px <= Math.max(a.x, b.x); px++)
            for (int py = Math.min(a.y, b.y); py <= Math.max(a.y, b.y); py++)
                for (int pz = Math.min(a.z, b.z); pz <= Math.max(a.z, b.z); pz++)
                    all.add(new BlockPos(px, py, pz));
        return all;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public String toString() { return x + " " + y + " " + z; }
}
