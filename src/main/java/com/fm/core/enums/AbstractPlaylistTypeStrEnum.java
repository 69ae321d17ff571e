/*
 * Maps each playlist type to its string id. The helpers test whether a type is in a list and turn
 * a list of types into their ids.
 */
package com.fm.core.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist types by their string id. The advert playlist's id is the id of its type.
 */
public enum AbstractPlaylistTypeStrEnum {
    USER_TYPE("user"),
    SEARCH_PLAYLIST_ID("search"),
    BACK_SCHEDULE("back_schedule"),
    AD_PLAYLIST_TYPE_AND_ID("ad"),

    /**
     * The lone semicolon ends the constants.
     */
    ;
    private final String id;

    AbstractPlaylistTypeStrEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static boolean isContainsInList(AbstractPlaylistTypeStrEnum value, List<AbstractPlaylistTypeStrEnum> types) {
        return types.contains(value);
    }

    /**
     * The ids come out in the order of the types.
     */
    public static List<String> getIdsByTypes(List<AbstractPlaylistTypeStrEnum> types) {
        List<String> ids = new ArrayList<>();
        for (AbstractPlaylistTypeStrEnum type : types) {
            ids.add(type.getId());
        }
        return ids;
    }
}
