package colection.wallpaper.hd.ads;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDK for an activity and holds its callback until the activity lets go of it.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private AdInitCallback initCallback;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * The callback is stored before the SDK starts, so release can drop it and the activity it
     * holds.
     */
    public static void init(AdInitCallback callback) {
        instance.initCallback = callback;
        MobileAds.initialize(callback.activity, callback);
    }

    public void release() {
        initCallback = null;
    }
}
