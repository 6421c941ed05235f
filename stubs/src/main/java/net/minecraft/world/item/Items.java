// Stand-in for Minecraft's Items (the game is not available here): the air item that empty stacks hold.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    private Items() {
    }
}
