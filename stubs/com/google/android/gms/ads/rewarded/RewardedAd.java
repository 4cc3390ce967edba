/* Stand-in for AdMob's rewarded ad: loads a blank ad later, plays it at once with its reward. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load(AdRequest request, RewardedAdLoadCallback callback) {
        AdRequest.load(adUnitId, error -> {
            loaded = error == null;
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Rewards and closes at once, even unloaded; AdMob instead calls onRewardedAdFailedToShow for
     * an ad not ready.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {});
        callback.onRewardedAdClosed();
    }
}
