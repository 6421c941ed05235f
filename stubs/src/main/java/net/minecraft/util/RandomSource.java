// Stand-in for Minecraft's RandomSource (the game is not available here): only what the mod calls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}
