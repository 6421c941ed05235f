// Stand-in for Minecraft's SynchedEntityData (the game is not available here): an entity's synced values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<Integer, Object> values = new HashMap<>();

    /** Ids count up for each class, above those of its superclass. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.getOrDefault(owner, 0);
        for (Class<?> c = owner.getSuperclass(); c != null && id == 0; c = c.getSuperclass()) {
            id = NEXT_ID.getOrDefault(c, 0);
        }
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.getId())) throw new IllegalArgumentException("Duplicate id value for " + accessor.getId() + "!");
        values.put(accessor.getId(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.getId())) throw new IllegalArgumentException("Unknown data item " + accessor.getId());
        return (T) values.get(accessor.getId());
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        m_135370_(accessor);
        // Unlike Minecraft, set only stores the value: it neither checks whether the value
        // changed, marks it dirty for syncing, nor notifies the entity.
        values.put(accessor.getId(), value);
    }
}
