/*
 * Data holder for one game-services player. The platform is fixed by the constructor, and every
 * other field has a setter but no getter. The setters store values as given, so the fields do not
 * keep each other in step.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

/**
 * A game-services player: identity, level and images, as the platform gives them.
 */
public class WAPlayer {

    /**
     * Final and set only in the constructor, so it cannot change after creation, unlike every
     * other field.
     */
    private final String platform;
    private String playerId;
    private String displayName;
    private String name;
    private String title;
    /**
     * Holds the reference passed to the setter. Changing that WAPlayerLevelInfo object later is
     * visible through this player.
     */
    private WAPlayerLevelInfo levelInfo;
    /**
     * Each image has a Uri form and a String URL form, held in separate fields with separate
     * setters. Setting one does not fill in the other, so the two can disagree or one can stay
     * null.
     */
    private Uri bannerImageLandScapeUri;
    private String bannerImageLandScapeUrl;
    private Uri bannerImagePortraitUri;
    private String bannerImagePortraitUrl;
    private Uri hiResImageUri;
    private String hiResImageUrl;
    private Uri iconImageUri;
    private String iconImageUrl;
    /**
     * Both timestamps are longs that default to 0 when never set.
     */
    private long lastPlayedWithTimestamp;
    private long retrievedTimestamp;
    /**
     * Set directly by their setters, not derived from whether the matching image Uri or URL is
     * present. A player can therefore say it has an image while the image fields are null.
     */
    private boolean hasHiResImage;
    private boolean hasIconImage;

    public WAPlayer(String platform) {
        this.platform = platform;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevelInfo(WAPlayerLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public void setBannerImageLandScapeUri(Uri bannerImageLandScapeUri) {
        this.bannerImageLandScapeUri = bannerImageLandScapeUri;
    }

    public void setBannerImageLandScapeUrl(String bannerImageLandScapeUrl) {
        this.bannerImageLandScapeUrl = bannerImageLandScapeUrl;
    }

    public void setBannerImagePortraitUri(Uri bannerImagePortraitUri) {
        this.bannerImagePortraitUri = bannerImagePortraitUri;
    }

    public void setBannerImagePortraitUrl(String bannerImagePortraitUrl) {
        this.bannerImagePortraitUrl = bannerImagePortraitUrl;
    }

    public void setHiResImageUri(Uri hiResImageUri) {
        this.hiResImageUri = hiResImageUri;
    }

    public void setHiResImageUrl(String hiResImageUrl) {
        this.hiResImageUrl = hiResImageUrl;
    }

    public void setIconImageUri(Uri iconImageUri) {
        this.iconImageUri = iconImageUri;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setLastPlayedWithTimestamp(long lastPlayedWithTimestamp) {
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public void setHasHiResImage(boolean hasHiResImage) {
        this.hasHiResImage = hasHiResImage;
    }

    public void setHasIconImage(boolean hasIconImage) {
        this.hasIconImage = hasIconImage;
    }
}
