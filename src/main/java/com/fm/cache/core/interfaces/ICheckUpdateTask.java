/*
 * Single method for queuing a command-carrying event to the update-check task.
 */
package com.fm.cache.core.interfaces;

import com.fm.core.CheckUpdateTaskEventEnumWithCommand;

/**
 * addEvent
 */
public interface ICheckUpdateTask {
    void addEvent(CheckUpdateTaskEventEnumWithCommand event);
}
