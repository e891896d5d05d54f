package colection.wallpaper.hd.ads;

import android.app.Activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Hears when the ad SDK has started for the activity that asked for it.
 */
public class AdInitCallback implements OnInitializationCompleteListener {
    /**
     * Package-private so AdManager can pass this activity to MobileAds.initialize as the context.
     */
    Activity activity;

    public AdInitCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
