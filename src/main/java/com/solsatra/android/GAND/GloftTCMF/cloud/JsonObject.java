package com.solsatra.android.GAND.GloftTCMF.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON object of the game's online part, on org.json. Text that is not a JSON object gives an
 * empty one; the getters throw for a missing or mistyped value, except get, which gives null.
 * keys holds the keys in their order (count of them).
 */
public final class JsonObject {
    private JSONObject object;
    String[] keys;
    int count;

    public JsonObject() {
        this(new JSONObject());
    }

    public JsonObject(String text) {
        parse(text);
    }

    private JsonObject(JSONObject object) {
        this.object = object;
        index();
    }

    /** Takes the object of the text in place of what it held. */
    public void parse(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        object = parsed;
        index();
    }

    private void index() {
        count = object.length();
        keys = new String[count];
        java.util.Iterator<String> names = object.keys();
        for (int i = 0; i < count; i++) {
            keys[i] = names.next();
        }
    }

    /** The value, an object as a JsonObject, an array as an Object[], or null when there is none. */
    public Object get(String key) {
        return fromJson(object.opt(key));
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONArray) {
            Object[] items = new Object[((JSONArray) value).length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = fromJson(((JSONArray) value).opt(i));
            }
            return items;
        }
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : value;
    }

    private static Object toJson(Object value) {
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value instanceof JsonObject ? ((JsonObject) value).object : value;
    }

    /** Sets a value: text, a number, a JsonObject or an array of them. */
    public void put(String key, Object value) {
        put(object, key, toJson(value));
        index();
    }

    public void putInt(String key, int value) {
        put(key, Integer.valueOf(value));
    }

    /** The value as text: an object or array as its JSON text. */
    public String getString(String key) throws Exception {
        return String.valueOf(object.get(key));
    }

    public int getInt(String key) throws Exception {
        return object.getInt(key);
    }

    /** The objects of an array. */
    public JsonObject[] getArray(String key) throws Exception {
        JSONArray array = object.getJSONArray(key);
        JsonObject[] items = new JsonObject[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new JsonObject(array.getJSONObject(i));
        }
        return items;
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void setInt(String key, int value) {
        put(key, value);
    }

    public void setObject(String key, JsonObject value) {
        put(key, value);
    }

    /** Sets a value under a dotted path ("_inventory.coins"), making the objects on the way. */
    public void putPath(String path, String value) throws Exception {
        JSONObject at = object;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            JSONObject next = at.optJSONObject(keys[i]);
            if (next == null) {
                next = new JSONObject();
                at.put(keys[i], next);
            }
            at = next;
        }
        at.put(keys[keys.length - 1], value);
        index();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            GLLib.debugPrint("json: " + e);
        }
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
