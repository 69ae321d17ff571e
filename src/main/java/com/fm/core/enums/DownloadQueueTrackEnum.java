/*
 * Names what a download is for: orders, the main schedule or the background schedule.
 */
package com.fm.core.enums;

/**
 * What a download is for.
 */
public enum DownloadQueueTrackEnum {
    ORDERS, MAIN_SCHEDULE, BACK_SCHEDULE
}
