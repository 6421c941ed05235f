// Stand-in for Minecraft's language table (the game is not available here): only what the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The en_us translations, read from assets/minecraft/lang/en_us.json and then
 * assets/bankmod/lang/en_us.json on the classpath (the later ones win). Loaded on first use;
 * reload() drops the table so that the next look-up reads it again, e.g. after the host has
 * put the mod jar on the context class loader.
 */
public final class Lang {
    private static final Logger LOGGER = LoggerFactory.getLogger(Lang.class);
    private static final String[] FILES = {
            "assets/minecraft/lang/en_us.json",
            "assets/bankmod/lang/en_us.json",
    };
    private static volatile Map<String, String> table;

    private Lang() {
    }

    /** Forgets the loaded table; the next look-up loads the files again. */
    public static void reload() {
        table = null;
    }

    /** The pattern for a key, or null where no file has it. */
    static String get(String key) {
        Map<String, String> current = table;
        if (current == null) {
            synchronized (Lang.class) {
                current = table;
                if (current == null) {
                    current = load();
                    table = current;
                }
            }
        }
        return current.get(key);
    }

    private static Map<String, String> load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Lang.class.getClassLoader();
        }
        Map<String, String> result = new HashMap<>();
        for (String file : FILES) {
            Enumeration<URL> urls;
            try {
                urls = loader == null ? ClassLoader.getSystemResources(file) : loader.getResources(file);
            } catch (Exception e) {
                LOGGER.warn("Cannot look up {}: {}", file, e.toString());
                continue;
            }
            for (URL url : Collections.list(urls)) {
                try (InputStream in = url.openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonElement root = JsonParser.parseReader(reader);
                    if (!root.isJsonObject()) {
                        LOGGER.warn("Language file {} is not a JSON object", url);
                        continue;
                    }
                    JsonObject object = root.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                        JsonElement value = entry.getValue();
                        if (value.isJsonPrimitive()) {
                            result.put(entry.getKey(), value.getAsString());
                        }
                    }
                } catch (Exception e) {
                    LOGGER.warn("Cannot read language file {}: {}", url, e.toString());
                }
            }
        }
        return result;
    }
}
