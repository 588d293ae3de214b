/* Stand-in for the Google Mobile Ads SDK's AdError, not the real library: the stand-in ads never fail, so none is made. */
package com.google.android.gms.ads;

public class AdError {
}
