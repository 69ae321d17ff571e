/*
 * Carries one progress report to show: its kind, text, percent and a numeric value, all fixed at
 * construction.
 */
package com.fm.core;

import com.fm.core.enums.ProgressEventType;

/**
 * A progress to show: its kind, text and percent.
 */
public class ProgressEventParam {
    public final ProgressEventType eventType;
    public final String text;
    public final int percent;
    public final long value;

    public ProgressEventParam(ProgressEventType eventType, String text, int percent, long value) {
        this.eventType = eventType;
        this.text = text;
        this.percent = percent;
        this.value = value;
    }
}
