/*
 * Client initialisation: a boolean init and a profile init that may throw.
 */
package com.fm.cache.core.interfaces;

/**
 * initProfileWithAdditionalActions
 */
public interface IFmApiClient {
    void initProfileWithAdditionalActions() throws Throwable;

    boolean init();
}
