/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.core.interfaces;

import com.fm.libcore4all.core.exceptions.HandledStopThreadException;

/**
 * Lets long work in a worker check for a stop and pause between its steps.
 */
public interface ThreadSleepBreaker {
    void throwHandledStopThreadExceptionIfNecessary() throws HandledStopThreadException;

    void sleepForStandardInterval();
}
