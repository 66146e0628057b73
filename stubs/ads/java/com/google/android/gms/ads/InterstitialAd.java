// Stand-in for the Google Mobile Ads SDK: nothing loads, no network.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads, so it is never shown. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Ignored. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing: no ad is ever requested. */
    public void loadAd(AdRequest request) {
    }

    /** Always false. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
