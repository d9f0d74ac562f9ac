package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for Play Games' Player (see PlayGames): the device's player, named after its id; it has
 * no level and no images.
 */
public class Player {

    private final String playerId;
    private final long retrievedTimestamp = System.currentTimeMillis();

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        // Made from the id's last four characters, never its first, unlike Play Games, which gives
        // the player's name: g12345 gives Player 2345.
        return "Player " + playerId.substring(Math.max(1, playerId.length() - 4));
    }

    public PlayerLevelInfo getLevelInfo() {
        return null;
    }

    public Uri getBannerImageLandscapeUri() {
        return null;
    }

    public String getBannerImageLandscapeUrl() {
        return null;
    }

    public Uri getBannerImagePortraitUri() {
        return null;
    }

    public String getBannerImagePortraitUrl() {
        return null;
    }

    public Uri getHiResImageUri() {
        return null;
    }

    public String getHiResImageUrl() {
        return null;
    }

    public Uri getIconImageUri() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public long getLastPlayedWithTimestamp() {
        return -1;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public boolean hasHiResImage() {
        return false;
    }

    public boolean hasIconImage() {
        return false;
    }
}
