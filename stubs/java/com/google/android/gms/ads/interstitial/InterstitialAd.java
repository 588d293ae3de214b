/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, not the real library: no ad is shown.
 * load() always succeeds, answering onAdLoaded on the main looper (posted); show() only counts
 * the call.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    /** Test-only: how many times show() was called. */
    public static int showCount;

    /**
     * Ignores adUnitId and request, which the SDK uses.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        showCount++;
    }
}
