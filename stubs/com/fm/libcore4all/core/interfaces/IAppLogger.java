/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.core.interfaces;

/**
 * The application's log.
 */
public interface IAppLogger {
    void info(String tag, String message);

    /**
     * For frequent messages, kept apart from the main log.
     */
    void infoForSpamLog(String tag, String message, Throwable ex);

    void logError(String tag, String message, Throwable ex);
}
