// Stand-in for Minecraft's RenderSystem (the game is not available here): only what the mod calls; nothing is drawn.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    /** The tint of later drawing; there is no drawing here. */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
