// Stand-in for Minecraft's BlockState (the game is not available here): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; }

    public boolean m_60713_(Block other) { return block == other; }

    public boolean m_60795_() { return block == Blocks.AIR; }

    /** Only air can be replaced by a placed block. */
    public boolean m_60629_(BlockPlaceContext context) { return m_60795_(); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    /** The text of the value of the property with that name, or null where the state has none. */
    public String valueName(String propertyName) {
        for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
            if (entry.getKey().getName().equals(propertyName)) return name(entry.getKey(), entry.getValue());
        }
        return null;
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        // Only a missing property throws here; Minecraft also throws on a value the property does
        // not allow.
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        // Each call builds a new state, where Minecraft hands back a shared one; equals compares
        // values instead.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public BlockState m_60717_(Rotation rotation) { return block.m_6843_(this, rotation); }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.m_5939_(this, level, pos, CollisionContext.empty());
    }

    /** A face is sturdy where the block's collision shape is not empty. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Any non-empty collision shape counts as sturdy on every face here, where Minecraft
        // checks the face against the support shape.
        return !m_60812_(level, pos).m_83281_();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() { return Objects.hash(block, values); }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(block));
        if (!values.isEmpty()) {
            text.append('[');
            values.forEach((p, v) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=').append(name(p, v)));
            text.append(']');
        }
        return text.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.getName(value);
    }
}
