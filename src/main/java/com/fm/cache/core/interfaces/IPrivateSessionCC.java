/*
 * Reports to the cache module whether the license key is empty.
 */
package com.fm.cache.core.interfaces;

public interface IPrivateSessionCC {
    boolean licenseKeyIsEmpty();
}
