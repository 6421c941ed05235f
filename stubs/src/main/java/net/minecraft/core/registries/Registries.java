// Stand-in for Minecraft's Registries (the game is not available here): only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

public final class Registries {
    /** The creative mode tab registry. */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = ResourceKey.registryKey(new ResourceLocation("creative_mode_tab"));
    /** The dimension registry. */
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.registryKey(new ResourceLocation("dimension"));

    private Registries() {
    }
}
