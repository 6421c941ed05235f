// Stand-in for Minecraft's EntityDataSerializer (the game is not available here): the value type of synced data.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    EntityDataSerializer() {
    }
}
