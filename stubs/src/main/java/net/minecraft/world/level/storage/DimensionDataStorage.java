// Stand-in for Minecraft's DimensionDataStorage (the game is not available here): saved data files of one level.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File folder) {
        this.folder = folder;
    }

    /** The data named, read from its file on first use, or made new where there is no file. */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        @SuppressWarnings("unchecked")
        T cached = (T) cache.get(name);
        if (cached != null) return cached;
        File file = file(name);
        T data;
        try {
            CompoundTag root = file.exists() ? NbtIo.read(file) : null;
            data = root == null ? create.get() : load.apply(root.m_128469_("data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cache.put(name, data);
        return data;
    }

    public void save() {
        folder.mkdirs();
        cache.forEach((name, data) -> data.save(file(name)));
    }

    private File file(String name) {
        return new File(folder, name + ".dat");
    }
}
