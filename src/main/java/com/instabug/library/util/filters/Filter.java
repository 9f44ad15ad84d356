/*
 * Input and output share one type, so the result of one filter can feed another.
 */
package com.instabug.library.util.filters;

/**
 * Turns a value into its filtered value.
 */
public interface Filter<T> {
    T apply(T param);
}
