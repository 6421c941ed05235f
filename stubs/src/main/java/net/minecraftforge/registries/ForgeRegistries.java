// Stand-in for Forge's ForgeRegistries (Forge is not available here): only what the mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = ForgeRegistry.of(ResourceKey.registryKey(new ResourceLocation("block")));
    public static final ForgeRegistry<Item> ITEMS = ForgeRegistry.of(ResourceKey.registryKey(new ResourceLocation("item")));
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(ResourceKey.registryKey(new ResourceLocation("entity_type")));
    public static final ForgeRegistry<MenuType<?>> MENU_TYPES = ForgeRegistry.of(ResourceKey.registryKey(new ResourceLocation("menu")));

    static {
        // Forge's registries hold every vanilla entry; these stub registries start with only these
        // two.
        ENTITY_TYPES.register(new ResourceLocation("item"), ItemEntity.TYPE);
        ITEMS.register(new ResourceLocation("iron_pickaxe"), Items.IRON_PICKAXE);
    }

    private ForgeRegistries() {
    }
}
