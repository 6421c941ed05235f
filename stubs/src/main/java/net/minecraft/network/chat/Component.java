// Stand-in for Minecraft's Component (the game is not available here): only what the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A piece of chat text: its contents, a style and the components appended to it. */
public interface Component {

    /** Literal text. */
    static MutableComponent m_237113_(String text) {
        // Minecraft also reads and writes keybind, score, selector and NBT contents; this stub
        // writes only literal and translated text and throws for any other contents.
        return new MutableComponent(new LiteralContents(text));
    }

    /** Translated text without arguments. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    /** Translated text whose pattern is formatted with the arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /** No text at all. */
    static MutableComponent m_237119_() {
        return new MutableComponent(new LiteralContents(""));
    }

    /** The plain text: this component's own text followed by that of its siblings. */
    String getString();

    /** The contents (getContents). */
    ComponentContents m_214077_();

    /** The appended components (getSiblings). */
    List<Component> m_7360_();

    /** The style (getStyle). */
    Style m_7383_();

    /** Component to and from JSON text. */
    class Serializer {
        private Serializer() {
        }

        /** toJson. */
        public static String m_130703_(Component component) {
            return toTree(component).toString();
        }

        /** fromJson: null for the JSON text "null" or an empty text; throws JsonParseException on bad input. */
        public static MutableComponent m_130701_(String json) {
            JsonElement element = JsonParser.parseString(json);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            return fromTree(element);
        }

        private static JsonObject toTree(Component component) {
            JsonObject object = new JsonObject();
            ComponentContents contents = component.m_214077_();
            if (contents instanceof LiteralContents literal) {
                object.addProperty("text", literal.f_237368_());
            } else if (contents instanceof TranslatableContents translatable) {
                object.addProperty("translate", translatable.getKey());
                Object[] args = translatable.getArgs();
                if (args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : args) {
                        with.add(argToTree(arg));
                    }
                    object.add("with", with);
                }
            } else {
                throw new IllegalArgumentException("Cannot write contents " + contents);
            }
            Style style = component.m_7383_();
            // Only the colour is written, because the stub's Style keeps nothing else; Minecraft's
            // serializer also writes bold, italic, font, click and hover events and its other
            // style fields.
            if (style != null && style.getColor() != null) {
                object.addProperty("color", style.getColor().getName());
            }
            List<Component> siblings = component.m_7360_();
            if (!siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : siblings) {
                    extra.add(toTree(sibling));
                }
                object.add("extra", extra);
            }
            return object;
        }

        private static JsonElement argToTree(Object arg) {
            if (arg instanceof Component component) {
                return toTree(component);
            }
            if (arg instanceof Number number) {
                boolean nonFinite = (number instanceof Double d && !Double.isFinite(d))
                        || (number instanceof Float f && !Float.isFinite(f));
                return nonFinite ? new JsonPrimitive(String.valueOf(number)) : new JsonPrimitive(number);
            }
            return new JsonPrimitive(String.valueOf(arg));
        }

        private static MutableComponent fromTree(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return Component.m_237113_(element.getAsString());
            }
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                if (array.isEmpty()) {
                    throw new JsonParseException("Empty array is no component");
                }
                MutableComponent first = fromTree(array.get(0));
                for (int i = 1; i < array.size(); i++) {
                    first.m_7220_(fromTree(array.get(i)));
                }
                return first;
            }
            if (!element.isJsonObject()) {
                throw new JsonParseException("Not a component: " + element);
            }
            JsonObject object = element.getAsJsonObject();
            MutableComponent result;
            if (object.has("text")) {
                result = Component.m_237113_(object.get("text").getAsString());
            } else if (object.has("translate")) {
                String key = object.get("translate").getAsString();
                List<Object> args = new ArrayList<>();
                if (object.has("with")) {
                    for (JsonElement arg : object.getAsJsonArray("with")) {
                        args.add(fromTree(arg));
                    }
                }
                result = Component.m_237110_(key, args.toArray());
            } else {
                // Minecraft also builds components from keybind, score, selector and nbt objects;
                // this stub throws for them.
                throw new JsonParseException("Don't know how to turn " + element + " into a Component");
            }
            // Style fields other than colour, such as bold or italic, are ignored on reading in
            // this stub.
            if (object.has("color")) {
                String name = object.get("color").getAsString();
                // Only ChatFormatting colour names are matched here, and an unknown name is
                // skipped; Minecraft also accepts a "#RRGGBB" hex colour, which this stub drops.
                for (ChatFormatting formatting : ChatFormatting.values()) {
                    if (formatting.getName().equals(name)) {
                        result.m_130940_(formatting);
                    }
                }
            }
            if (object.has("extra")) {
                JsonArray extra = object.getAsJsonArray("extra");
                for (JsonElement sibling : extra) {
                    result.m_7220_(fromTree(sibling));
                }
            }
            return result;
        }
    }
}
