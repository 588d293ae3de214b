/* Stand-in for the Google Mobile Ads SDK's AdMobAdapter, not the real library: only a key for AdRequest network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
