// Stand-in for Minecraft's Item (the game is not available here): only what the mod calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        // Unlike Minecraft, a '/' in the path is kept instead of becoming '.', and an unregistered
        // item gives item.unregistered rather than item.unregistered_sadface.
        var key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.m_237115_(getDescriptionId());
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    @Override
    public String toString() {
        // Gives the whole id, namespace included, where Minecraft's Item.toString gives only the
        // path.
        var key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "minecraft:air" : key.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
