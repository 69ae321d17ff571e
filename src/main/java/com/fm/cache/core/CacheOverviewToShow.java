/*
 * Holds a snapshot of cache figures: the cache folder path, byte sizes and counts for cached
 * tracks and for all tracks, free space, and the cache size limit. Every field starts as an empty
 * string or zero and is filled through setters. The Mb getters derive whole megabytes from the
 * stored bytes. equals and hashCode use all seven stored fields, so two snapshots with the same
 * figures are interchangeable as map keys.
 */
package com.fm.cache.core;

import java.util.Objects;

public class CacheOverviewToShow {
    /**
     * Starts empty rather than null. The setter still accepts null, which equals tolerates through
     * Objects.equals.
     */
    private String pathToCacheFolder = "";
    private long cachedTracksInBytes = 0;
    private long cachedTracksCount = 0;
    private long allTracksInBytes = 0;
    private long allTracksCount = 0;
    private long availableSpaceInBytes = 0;
    private long cacheSpaceLimitInBytes = 0;


    /**
     * Compares the seven stored fields, not the derived Mb values, so snapshots that round to the
     * same megabytes but differ by a few bytes are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheOverviewToShow)) return false;
        CacheOverviewToShow that = (CacheOverviewToShow) o;
        return (getCachedTracksInBytes() == that.getCachedTracksInBytes() &&
                getCachedTracksCount() == that.getCachedTracksCount()
            && getAllTracksInBytes() == that.getAllTracksInBytes()
            && getAllTracksCount() == that.getAllTracksCount()
            && getAvailableSpaceInBytes() == that.getAvailableSpaceInBytes()
            && getCacheSpaceLimitInBytes() == that.getCacheSpaceLimitInBytes()
            && Objects.equals(getPathToCacheFolder(), that.getPathToCacheFolder()));
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getPathToCacheFolder(), getCachedTracksInBytes(), getCachedTracksCount(), getAllTracksInBytes(), getAllTracksCount(), getAvailableSpaceInBytes(), getCacheSpaceLimitInBytes());
    }

    public String getPathToCacheFolder() {
        return pathToCacheFolder;
    }

    public void setPathToCacheFolder(String pathToCacheFolder) {
        this.pathToCacheFolder = pathToCacheFolder;
    }

    public long getCachedTracksInBytes() {
        return cachedTracksInBytes;
    }

    /**
     * Divides by 1024 twice in double arithmetic, then truncates toward zero. For example,
     * 3,670,016 bytes is 3.5 and gives 3, and anything below 1,048,576 bytes gives 0.
     */
    public long getCachedTracksInMb() {
        return (long)(cachedTracksInBytes / 1024.0 / 1024.0);
    }

    public void setCachedTracksInBytes(long cachedTracksInBytes) {
        this.cachedTracksInBytes = cachedTracksInBytes;
    }

    public long getCachedTracksCount() {
        return cachedTracksCount;
    }

    public void setCachedTracksCount(long cachedTracksCount) {
        this.cachedTracksCount = cachedTracksCount;
    }

    public long getAllTracksInBytes() {
        return allTracksInBytes;
    }

    public void setAllTracksInBytes(long allTracksInBytes) {
        this.allTracksInBytes = allTracksInBytes;
    }

    public long getAllTracksCount() {
        return allTracksCount;
    }

    public void setAllTracksCount(long allTracksCount) {
        this.allTracksCount = allTracksCount;
    }

    public long getAvailableSpaceInBytes() {
        return availableSpaceInBytes;
    }

    /**
     * Uses the same truncating conversion. A negative byte value also truncates toward zero, so
     * -1,572,864 bytes is -1.5 and gives -1.
     */
    public long getAvailableSpaceInMb() {
        return (long)(availableSpaceInBytes / 1024.0 / 1024.0);
    }

    public void setAvailableSpaceInBytes(long availableSpaceInBytes) {
        this.availableSpaceInBytes = availableSpaceInBytes;
    }

    /**
     * Uses the same truncating megabyte conversion as the other Mb getters.
     */
    public long getAllTracksInMb() {
        return (long)(allTracksInBytes / 1024.0 / 1024.0);
    }

    public long getCacheSpaceLimitInBytes() {
        return cacheSpaceLimitInBytes;
    }

    /**
     * Uses the same truncation, so a limit under one megabyte reports 0.
     */
    public long getCacheSpaceLimitInMb() {
        return (long)(cacheSpaceLimitInBytes / 1024.0 / 1024.0);
    }

    public void setCacheSpaceLimitInBytes(long cacheSpaceLimitInBytes) {
        this.cacheSpaceLimitInBytes = cacheSpaceLimitInBytes;
    }
}
