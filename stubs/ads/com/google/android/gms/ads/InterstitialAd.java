// Stand-in for the ad SDK, which is an ad service and is not rebuilt here: no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

/** The older interstitial: it never loads, so isLoaded() stays false and show() shows nothing. */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Every load fails here, while the SDK may load an ad.
     */
    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(() -> adListener);
    }

    /**
     * This is always false, unlike the SDK's, which is true after a successful load.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
