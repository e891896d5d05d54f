// Stand-in for the ad SDK, which is an ad service and is not rebuilt here: no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code that every load reports: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * The device id is ignored here. In the SDK it marks that device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
