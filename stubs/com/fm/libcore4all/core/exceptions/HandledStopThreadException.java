/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.core.exceptions;

/**
 * Thrown in a worker once its stop was asked.
 */
public class HandledStopThreadException extends Exception {
    public HandledStopThreadException(String message) {
        super(message);
    }
}
