// Stand-in for Forge's IEventBus (Forge is not available here): only what the mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a handler for the event type its parameter names. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Adds the static @SubscribeEvent methods of the class. */
    void register(Class<?> subscriber);

    /** Hands the event to every handler of its type, in the order they were added. */
    boolean post(Event event);
}
