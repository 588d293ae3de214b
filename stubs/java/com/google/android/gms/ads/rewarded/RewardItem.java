/* Stand-in for the Google Mobile Ads SDK's RewardItem, not the real library: the reward carries no type or amount. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
