// Stand-in for Minecraft's PoseStack (the game is not available here): only what the mod calls; nothing is drawn, so the transforms are dropped.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    /** pushPose. */
    public void m_85836_() {
    }

    /** popPose. */
    public void m_85849_() {
    }

    /** scale. */
    public void m_85841_(float x, float y, float z) {
    }

    /** translate. */
    public void m_252880_(float x, float y, float z) {
    }
}
