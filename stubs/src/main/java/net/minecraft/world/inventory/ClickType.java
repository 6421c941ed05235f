// Stand-in for Minecraft's ClickType (the game is not available here): the clicks the host makes.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP
}
