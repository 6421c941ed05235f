// Stand-in for Forge's NetworkRegistry (Forge is not available here): only what the mod calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    /** A channel whose client and server accept each other only where both agree on the version. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        if (!clientAccepts.test(version.get()) || !serverAccepts.test(version.get())) {
            throw new IllegalStateException("Channel " + name + " refuses its own version " + version.get());
        }
        return new SimpleChannel(name);
    }
}
