/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.utils;

/**
 * Encryption helpers; the cache module only looks the instance up.
 */
public class EncryptUtils {
    private static final EncryptUtils instance = new EncryptUtils();

    public static EncryptUtils getInstance() {
        return instance;
    }
}
