/* Stand-in for the Google Mobile Ads SDK's InitializationStatus, not the real library: carries no adapter states. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
