// Stand-in for Forge's FMLJavaModLoadingContext (Forge is not available here): the loading mod's event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus = new EventBus();

    private FMLJavaModLoadingContext() {
    }

    /** Starts loading a mod: from now on get() answers with a new context and mod bus. */
    public static FMLJavaModLoadingContext begin() {
        current = new FMLJavaModLoadingContext();
        return current;
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
