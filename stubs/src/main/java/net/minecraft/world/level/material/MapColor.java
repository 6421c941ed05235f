// Stand-in for Minecraft's MapColor (the game is not available here): only what the mod calls.
package net.minecraft.world.level.material;

public class MapColor {
    /** The metal colour. */
    public static final MapColor f_283906_ = new MapColor(0xA7A7A7);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
