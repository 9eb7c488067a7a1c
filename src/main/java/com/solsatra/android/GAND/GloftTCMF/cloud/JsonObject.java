package com.solsatra.android.GAND.GloftTCMF.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON object of the game's online part, on org.json. Text that is not a JSON object gives an
 * empty one; the getters throw for a missing or mistyped value, except get, which gives null.
 */
public final class JsonObject {
    private final JSONObject object;

    public JsonObject() {
        object = new JSONObject();
    }

    public JsonObject(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        object = parsed;
    }

    private JsonObject(JSONObject object) {
        this.object = object;
    }

    /** The value, an object as a JsonObject, or null when there is none. */
    public Object get(String key) {
        Object value = object.opt(key);
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : value;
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
        put(object, key, value);
    }

    public void setInt(String key, int value) {
        put(object, key, value);
    }

    public void setObject(String key, JsonObject value) {
        put(object, key, value.object);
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
