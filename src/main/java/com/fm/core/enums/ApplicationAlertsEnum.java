/*
 * Alerts the cache module raises: upgrading, inventory and clearing.
 */
package com.fm.core.enums;

/**
 * Application alerts that the cache module shows.
 */
public enum ApplicationAlertsEnum {
    CACHE_UPGRADING_ALERT, CACHE_INVENTORIZATION_ALERT, CLEAR_CACHE_PROCESS_ALERT
}
