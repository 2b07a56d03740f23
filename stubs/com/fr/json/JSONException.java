package com.fr.json;

/**
 * Stand-in for the report engine's JSON exception, on org.json's.
 */
public class JSONException extends org.json.JSONException {
    public JSONException(String message) {
        super(message);
    }
}
