/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.core.interfaces;

/**
 * Localized strings by the program's own key enums.
 */
public interface ILocalization {
    String getStringByKey(Enum<?> key);
}
