/*
 * Splits a total into cached and not cached parts. notCached is worked out once in the
 * constructor, so it goes stale if total or cached is changed later.
 */
package com.fm.core;

/**
 * Totals of tracks (bytes or counts): all, cached and not cached.
 */
public class StatInfo {
    public long total;
    public long cached;
    public long notCached;

    public StatInfo(long total, long cached) {
        this.total = total;
        this.cached = cached;
        // Example: 1250 in all with 800 cached gives 450 not cached.
        this.notCached = total - cached;
    }
}
