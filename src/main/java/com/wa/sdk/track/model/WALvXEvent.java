package com.wa.sdk.track.model;

/**
 * Sent once for each key level the player reaches: "ghw_self_lv" followed by the level, e.g.
 * ghw_self_lv10, with the level among its values.
 */
public class WALvXEvent extends WAEvent {

    public WALvXEvent(int level) {
        defaultEventName = "ghw_self_lv" + level;
        defaultEventValues.put("level", level);
    }
}
