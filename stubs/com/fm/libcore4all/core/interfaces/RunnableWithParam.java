/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.core.interfaces;

/**
 * A callback that takes a parameter.
 */
public interface RunnableWithParam<T> {
    void run(T param);
}
