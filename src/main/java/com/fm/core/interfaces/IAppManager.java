/*
 * Lets the cache module ask the application to run garbage collection.
 */
package com.fm.core.interfaces;

/**
 * The application's manager.
 */
public interface IAppManager {
    void runGarbageCollector();
}
