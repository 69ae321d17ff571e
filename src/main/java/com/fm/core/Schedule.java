/*
 * Names the playlist a schedule entry plays, and lists the distinct playlists of a set of
 * schedules.
 */
package com.fm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule entry: the playlist it plays.
 */
public class Schedule {
    public String playlistIdent;

    public Schedule(String playlistIdent) {
        this.playlistIdent = playlistIdent;
    }

    /**
     * The playlist idents of the schedules, each once.
     */
    public static List<String> getUniquePlaylistIdentsFromScheduleList(List<Schedule> schedules) {
        List<String> result = new ArrayList<>();
        for (Schedule schedule : schedules) {
            // Keeps the first-seen order by checking the list itself, which is a linear scan per
            // entry. Example: p1, b1, p1 gives p1, b1.
            if (!result.contains(schedule.playlistIdent)) {
                result.add(schedule.playlistIdent);
            }
        }
        return result;
    }
}
