package com.google.android.gms.games;

/**
 * Stand-in for Play Games' PlayerLevelInfo (see PlayGames): a player's level and experience. The
 * stand-in's player has no level, so none is ever made.
 */
public interface PlayerLevelInfo {

    long getCurrentXpTotal();

    long getLastLevelUpTimestamp();

    PlayerLevel getCurrentLevel();

    PlayerLevel getNextLevel();

    boolean isMaxLevel();
}
