/*
 * Keys for the cache module's localized texts.
 */
package com.fm.core.enums;

/**
 * Keys of localized strings.
 */
public enum StringKeyFm {
    cache_upgrading, cache_inventorization, clear_runtime_cache, clear_user_runtime_cache
}
