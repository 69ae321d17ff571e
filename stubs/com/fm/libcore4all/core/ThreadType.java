/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.core;

import javax.swing.SwingUtilities;

/**
 * Checks of the thread a call runs on.
 */
public class ThreadType {

    /**
     * Throws when called on the Swing event dispatch thread.
     */
    public static void checkNoVisualThread() {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must not run on the visual thread: " + Thread.currentThread().getName());
        }
    }
}
