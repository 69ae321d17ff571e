/*
 * Holds the ident of the track an order plays and the order's state. isContainsTrackIdentInOrders
 * looks for an ident in a list of orders and ignores their state.
 */
package com.fm.core;

import com.fm.core.enums.AudioOrderCommandStateEnum;

import java.util.List;

/**
 * An order to play one track, with its state.
 */
public class AudioOrder {
    private final String trackIdent;
    public AudioOrderCommandStateEnum state;

    public AudioOrder(String trackIdent, AudioOrderCommandStateEnum state) {
        this.trackIdent = trackIdent;
        this.state = state;
    }

    public String getTrackIdent() {
        return trackIdent;
    }

    public static boolean isContainsTrackIdentInOrders(String trackIdent, List<AudioOrder> orders) {
        if (orders != null) {
            for (AudioOrder order : orders) {
                // equals is called on the argument, so trackIdent must not be null; an order with
                // a null ident never matches.
                if (trackIdent.equals(order.getTrackIdent())) {
                    return true;
                }
            }
        }
        return false;
    }
}
