/*
 * Callback that receives a boolean result when a job finishes.
 */
package com.fm.core;

/**
 * A callback that takes a result.
 */
public interface RunnableAsSafeBool {
    void run(boolean result);
}
