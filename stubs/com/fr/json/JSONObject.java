package com.fr.json;

/**
 * Stand-in for the report engine's JSON object: org.json's, returning this type where chained.
 */
public class JSONObject extends org.json.JSONObject {
    @Override
    public JSONObject put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    @Override
    public JSONObject put(String key, long value) {
        super.put(key, value);
        return this;
    }

    @Override
    public JSONObject put(String key, int value) {
        super.put(key, value);
        return this;
    }
}
