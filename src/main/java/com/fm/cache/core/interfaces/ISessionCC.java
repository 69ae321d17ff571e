/*
 * Session persistence to preferences and clearing of stored update-check information.
 */
package com.fm.cache.core.interfaces;

/**
 * saveSessionToPreferences
 */
public interface ISessionCC {

    void saveSessionToPreferences();

    void clearCheckUpdateInfo();

}
