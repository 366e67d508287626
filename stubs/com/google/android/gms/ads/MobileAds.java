/*
 * Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt).
 * There is no ad network: every load reports "no fill" unless a test's own call sets testFill.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Set only by tests: with it, loads succeed and shown ads call their listeners. */
    public static boolean testFill = false;

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
