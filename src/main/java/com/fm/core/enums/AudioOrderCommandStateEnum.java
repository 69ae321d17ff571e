/*
 * States an audio order passes through, each with a delivered variant.
 */
package com.fm.core.enums;

/**
 * States of an audio order.
 */
public enum AudioOrderCommandStateEnum {
    NOT_DONE, NOT_DONE_DELIVERED, DONE, DONE_DELIVERED, IN_WORK, IN_WORK_DELIVERED
}
