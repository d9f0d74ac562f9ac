package com.google.android.gms.games;

/**
 * Stand-in for Play Games' PlayerLevel (see PlayGames): a level and its experience range. The
 * stand-in's player has no level, so none is ever made.
 */
public interface PlayerLevel {

    int getLevelNumber();

    long getMinXp();

    long getMaxXp();
}
