// Stand-in for Minecraft's CollisionContext (the game is not available here): only the type the mod names.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() { };
    }
}
