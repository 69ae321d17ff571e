/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.utils;

/**
 * Thread helpers.
 */
public class ThreadUtils {
    private static final ThreadUtils instance = new ThreadUtils();

    public static ThreadUtils getInstance() {
        return instance;
    }

    /**
     * Sleeps; an interrupt ends the sleep early and is kept on the thread.
     */
    public void safeSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
