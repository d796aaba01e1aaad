/*
 * Reads JSON text into a new instance of a given class through Gson. The first overload throws
 * JSONException. The second overload turns that exception into a false result and a message.
 */
package com.progsbase.libraries.JSON;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;

/**
 * Reads JSON into the public fields of a new object of the given class, by name.
 */
public class JSONReflectiveReader {
    public static <T> T readJSON(String json, Class<T> clazz) throws JSONException {
        try {
            // A new strict Gson is built on each call, so calls share no state.
            return new GsonBuilder().setStrictness(Strictness.STRICT).create().fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static <T> boolean readJSON(String json, Reference<T> reference, Class<T> clazz, StringReference errorMessage) {
        boolean success;
        try {
            reference.t = readJSON(json, clazz);
            success = true;
        } catch (JSONException e) {
            // On failure reference.t keeps its previous value; only errorMessage is written.
            errorMessage.string = e.getMessage();
            success = false;
        }
        return success;
    }
}
