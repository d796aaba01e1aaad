/*
 * Output argument: a method sets t to hand back a value of type T.
 */
package com.progsbase.libraries.JSON;

public class Reference<T> {
    public T t;
}
