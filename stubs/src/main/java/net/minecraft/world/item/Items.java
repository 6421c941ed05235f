// Stand-in for Minecraft's Items (the game is not available here): the air item that empty stacks hold, and the one tool.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    /** The stand-in's one tool: a pickaxe, right for the blocks in the tag minecraft:mineable/pickaxe. */
    public static final Item IRON_PICKAXE = new Item(new Item.Properties().m_41487_(1));

    private Items() {
    }
}
