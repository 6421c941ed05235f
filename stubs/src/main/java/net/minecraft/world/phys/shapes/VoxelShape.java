// Stand-in for Minecraft's VoxelShape (the game is not available here): boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;

public class VoxelShape {
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = boxes;
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }
}
