// Stand-in for the Google Mobile Ads SDK, which is not available here (see README.md).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial: it loads at once, and show() only records the showing.
 */
public class InterstitialAd {
    private String mAdUnitId;
    private boolean mLoaded;
    private int mShown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mShown++;
    }

    public int getShownCount() {
        return mShown;
    }
}
