/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.utils;

import java.util.List;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Joins the values with the separator, leaving the empty ones out when skipEmpty is set.
     */
    public static String join(List<String> values, String separator, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        String nextSeparator = "";
        for (String value : values) {
            if (!skipEmpty || !isEmpty(value)) {
                sb.append(nextSeparator).append(value);
                nextSeparator = separator;
            }
        }
        return sb.toString();
    }
}
