/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.core;

/**
 * Holds one object that may be replaced.
 */
public class Model<T> {
    private volatile T object;

    public Model(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
