/*
 * Pairs a check-update task event with its command string; both are fixed when the object is
 * built.
 */
package com.fm.core;

import com.fm.core.enums.CheckUpdateTaskEventEnum;

/**
 * An event for the check-update task, with its command.
 */
public class CheckUpdateTaskEventEnumWithCommand {
    public final CheckUpdateTaskEventEnum event;
    public final String command;

    public CheckUpdateTaskEventEnumWithCommand(CheckUpdateTaskEventEnum event, String command) {
        this.event = event;
        this.command = command;
    }
}
