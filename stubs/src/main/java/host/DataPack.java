// The host's data packs: the data files (data/<namespace>/...) of the loaded mod and the stand-in on the
// classpath, read as the game reads its data packs, for what the stand-in needs: block loot tables and block tags.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class DataPack {
    private DataPack() {
    }

    /**
     * What the block's loot table, data/NAMESPACE/loot_tables/blocks/PATH.json, drops for the state:
     * each pool whose conditions hold gives its first item entry whose conditions hold, once a roll.
     * A block without a table drops nothing.
     */
    public static List<ItemStack> blockDrops(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null) return drops;
        List<JsonObject> tables = read("data/" + id.getNamespace() + "/loot_tables/blocks/" + id.getPath() + ".json");
        if (tables.isEmpty()) return drops;
        for (JsonElement poolElement : array(tables.get(0), "pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!holds(pool, state)) continue;
            for (JsonElement entryElement : array(pool, "entries")) {
                JsonObject entry = entryElement.getAsJsonObject();
                if (!entry.get("type").getAsString().equals("minecraft:item") || !holds(entry, state)) continue;
                var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
                for (int roll = 0; item != null && roll < pool.get("rolls").getAsInt(); roll++) drops.add(new ItemStack(item));
                break;
            }
        }
        return drops;
    }

    /** Whether the block tag (like minecraft:mineable/pickaxe) lists the block, in all the files of that tag. */
    public static boolean inBlockTag(String tag, Block block) {
        ResourceLocation tagId = new ResourceLocation(tag);
        String blockId = String.valueOf(ForgeRegistries.BLOCKS.getKey(block));
        for (JsonObject file : read("data/" + tagId.getNamespace() + "/tags/blocks/" + tagId.getPath() + ".json")) {
            for (JsonElement value : array(file, "values")) {
                if (value.isJsonPrimitive() && value.getAsString().equals(blockId)) return true;
            }
        }
        return false;
    }

    /** The conditions of a pool or entry: survives_explosion holds (a player breaks the block), block_state_property compares the state's values. */
    private static boolean holds(JsonObject owner, BlockState state) {
        for (JsonElement conditionElement : array(owner, "conditions")) {
            JsonObject condition = conditionElement.getAsJsonObject();
            if (!condition.get("condition").getAsString().equals("minecraft:block_state_property")) continue;
            if (!state.m_60734_().equals(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(condition.get("block").getAsString())))) return false;
            for (Map.Entry<String, JsonElement> property : condition.getAsJsonObject("properties").entrySet()) {
                if (!property.getValue().getAsString().equals(state.valueName(property.getKey()))) return false;
            }
        }
        return true;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static List<JsonObject> read(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<JsonObject> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    files.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }
}
