package com.wa.sdk.admob.model;

/**
 * Told when the player has earned a rewarded ad's reward: the reward item and its amount.
 */
public interface WAAdMobRewardListener {

    void onUserEarnedReward(String item, int amount);
}
