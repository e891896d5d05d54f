// Stand-in for the ad SDK, which is an ad service and is not rebuilt here: no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * The width is ignored here. The SDK computes a banner size from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
