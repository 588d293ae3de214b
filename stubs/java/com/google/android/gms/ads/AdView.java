/*
 * Stand-in for the Google Mobile Ads SDK's AdView, not the real library: no real ads. It takes the
 * size of its AdSize, and loadAd() only keeps the request and shows a plain grey placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private AdRequest lastAdRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * Ignored here, unlike the SDK, which needs the id before loadAd().
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        lastAdRequest = request;
        setBackgroundColor(0xFFE0E0E0);
    }

    /** Test-only: the request of the last loadAd(). */
    public AdRequest getLastAdRequest() {
        return lastAdRequest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int h = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
