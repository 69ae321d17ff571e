/*
 * The single progress kind, given in percent.
 */
package com.fm.core.enums;

/**
 * Kinds of progress.
 */
public enum ProgressEventType {
    ANY_PROGRESS_IN_PERCENTS
}
