/*
 * Wraps any value from org.json and reads it without throwing. get yields a new wrapper at each
 * step, and the typed getters return null or the caller's default when the value is missing or of
 * another type. JSONObject.NULL becomes null at construction, so a JSON null reads the same as a
 * missing key.
 */
package com.zenletia.sdk.base.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A read-only view of a JSON value. get never returns null: a missing key gives an empty Json,
 * so chains such as get("data").get("version") are safe.
 */
public class Json {

    private final Object value;

    public Json(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /**
     * Parses a JSON object; any other text throws.
     */
    public static Json parse(String text) throws JSONException {
        return new Json(new JSONObject(text));
    }

    public Json get(String key) {
        // opt gives null for a missing key, and a non-object value also gives null, so get on a
        // string or array yields an empty Json.
        return new Json(value instanceof JSONObject ? ((JSONObject) value).opt(key) : null);
    }

    public String getString() {
        // Any non-null value is turned into text, so the number 5 gives "5" and a nested object
        // gives its JSON text.
        return value == null ? null : value.toString();
    }

    public Integer getInteger() {
        // intValue truncates fractions, so 2.9 gives 2; a numeric string such as "3" gives null.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public int getInt(int defaultValue) {
        Integer integer = getInteger();
        return integer == null ? defaultValue : integer;
    }

    public long getLong(long defaultValue) {
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public boolean getBoolean(boolean defaultValue) {
        // Only a real boolean counts; the string "true" returns the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * An object's entries as strings; empty when this is not an object.
     */
    public Map<String, String> getStringMap() {
        Map<String, String> map = new HashMap<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values go through get, so a JSON null becomes a null map value and a nested
                // object becomes its JSON text.
                map.put(key, get(key).getString());
            }
        }
        return map;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
