// Stand-in for Forge's IForgeRegistry (Forge is not available here): ids to objects and back.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    V getValue(ResourceLocation id);

    ResourceLocation getKey(V value);

    Collection<V> getValues();

    Collection<ResourceLocation> getKeys();
}
