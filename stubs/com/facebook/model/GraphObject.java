/*
 * Wraps a JSONObject as a GraphObject or GraphUser.
 */
package com.facebook.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x: an object of a Graph reply. Its properties are the reply's
 * JSON values (nested objects as JSONObject, lists as JSONArray).
 */
public interface GraphObject {
    Map<String, Object> asMap();

    Object getProperty(String name);

    final class Factory {
        public static <T extends GraphObject> T create(JSONObject json, Class<T> type) {
            return type.cast(new JsonObject(json));
        }

        private static final class JsonObject implements GraphUser {
            private final JSONObject json;

            JsonObject(JSONObject json) {
                this.json = json;
            }

            @Override
            public Map<String, Object> asMap() {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    map.put(key, getProperty(key));
                }
                return map;
            }

            @Override
            public Object getProperty(String name) {
                // Nested values come back as raw JSONObject and JSONArray, where the SDK wraps
                // them as GraphObject and GraphObjectList.
                Object value = json.opt(name);
                return value == JSONObject.NULL ? null : value;
            }

            @Override
            public String toString() {
                return json.toString();
            }
        }
    }
}
