/*
 * Output argument holding a String, such as readJSON's error message.
 */
package com.progsbase.libraries.JSON;

public class StringReference {
    public String string;
}
