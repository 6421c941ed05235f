// Stand-in for Minecraft's EntityDataAccessor (the game is not available here): the id of one synced value.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int getId() { return id; }
}
