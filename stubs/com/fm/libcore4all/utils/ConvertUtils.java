/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Conversions that take null as their names say.
 */
public class ConvertUtils {
    private static final ConvertUtils instance = new ConvertUtils();

    public static ConvertUtils getInstance() {
        return instance;
    }

    /**
     * A new list of the collection's items; null stays null.
     */
    public <T> List<T> convertCollectionToList(Collection<T> collection) {
        return collection == null ? null : new ArrayList<>(collection);
    }

    /**
     * Null and 0 are false, any other number true.
     */
    public boolean convertIntegerToBoolean(Integer value) {
        return value != null && value != 0;
    }

    public <T> List<T> convertNullToEmptyCollection(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    public String convertNullToEmptyString(String value) {
        return value == null ? "" : value;
    }
}
