// Stand-in for Minecraft's EntityDataSerializers (the game is not available here): only what the mod calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /** Floats. */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>();
    /** Booleans. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>();

    private EntityDataSerializers() {
    }
}
