/*
 * Names who asked for a cache job.
 */
package com.fm.core.enums;

/**
 * Who asked for a cache job.
 */
public enum ClearCacheEventInitiator {
    CleanCacheExecutor_execInBackThread, ClearCacheProvider_getUsedSpace
}
