package com.progsbase.libraries.JSON;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

/**
 * Writes the public fields of an object as JSON, by name. Enums are written by constant name,
 * and null fields are left out.
 */
public class JSONReflectiveWriter {
    public static String writeJSON(Object object) throws JSONException {
        try {
            return new Gson().toJson(object);
        } catch (JsonIOException e) {
            throw new JSONException("Writing JSON failed: " + e.getMessage(), e);
        }
    }
}
