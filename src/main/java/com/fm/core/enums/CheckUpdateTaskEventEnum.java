/*
 * Events the check-update task handles.
 */
package com.fm.core.enums;

/**
 * Events of the check-update task.
 */
public enum CheckUpdateTaskEventEnum {
    CHECK_UPDATE_URGENT
}
