/*
 * Checked exception that carries a message and the Gson error that caused it.
 */
package com.progsbase.libraries.JSON;

public class JSONException extends Exception {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
