/* Stand-in for the Google Mobile Ads SDK's AdLoadCallback, not the real library: each event does nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
