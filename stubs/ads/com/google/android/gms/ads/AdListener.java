// Stand-in for the ad SDK, which is an ad service and is not rebuilt here: no ad is ever served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public abstract class AdListener {
    /** Stand-in only: a load fails later, reported to the listener its owner holds by then. */
    static void postNoFill(final Supplier<AdListener> owner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, not at load time. If it is null,
                // nothing is reported. The SDK may instead serve an ad.
                if (owner.get() != null) {
                    owner.get().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }


    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
