/*
 * Whether an alert informs or reports an error.
 */
package com.fm.core.enums;

/**
 * Kinds of application alerts.
 */
public enum ApplicationAlertsType {
    TYPE_INFO, TYPE_ERROR
}
