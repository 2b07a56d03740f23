package com.fr.json;

/**
 * Stand-in for the report engine's JSON array: org.json's, holding com.fr.json objects.
 */
public class JSONArray extends org.json.JSONArray {
    public static JSONArray create() {
        return new JSONArray();
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return (JSONObject) super.getJSONObject(index);
    }
}
