/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.utils;

import java.util.Collection;

/**
 * Throws when a value breaks a condition.
 */
public class AnyValueCheckers {

    public static void throwIfTrue(boolean value) {
        if (value) {
            throw new IllegalArgumentException("The value must be false");
        }
    }

    public static void throwIfFalse(boolean value) {
        throwIfTrue(!value);
    }

    public static void throwIfStringIsEmpty(String value) {
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException("The string must not be empty");
        }
    }

    public static void throwIfCollectionIsEmpty(Collection<?> collection) {
        if (CollectionUtilsFm.isEmpty(collection)) {
            throw new IllegalArgumentException("The collection must not be empty");
        }
    }

    public static void throwIfSizesIsEquals(int size1, int size2) {
        if (size1 == size2) {
            throw new IllegalArgumentException("The sizes must differ: " + size1);
        }
    }
}
