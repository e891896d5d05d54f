/*
 * Shows the user's liked audio items in a one-column list on a screen with a toolbar, a navigation
 * drawer, an adaptive banner ad and a preloaded interstitial ad. onCreate sets up the toolbar and
 * drawer, makes the activity the drawer's item listener, builds the banner and starts the
 * interstitial load. It then fills the list from the database through loadFavorites. A drawer item
 * restarts this screen, opens the store page, shares the app or opens the list player for the
 * tapped category title. The action bar's search item opens the search screen, and both navigation
 * helpers use the same slide animation pair.
 */
package colection.wallpaper.hd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AudioRecyclerAdapter;
import app.database.DatabaseHelper;
import app.model.AudioItem;
import colection.wallpaper.hd.ads.AdManager;
import top.free.rightone.R;

public class FavoriteActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Context context;
    public RecyclerView recyclerView;
    public AudioRecyclerAdapter adapter;
    public DatabaseHelper dbHelper;
    public List<AudioItem> items;
    public ArrayList<AudioItem> favorites;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Holds the loaded interstitial. It is set when a load succeeds and reset to null when loading
     * or showing fails, so null means no ad is ready.
     */
    private InterstitialAd popupAd;

    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Reads the liked audios from the database, copies each into a new AudioItem with all nine
     * fields, and shows the copies through a fresh adapter on a one-column grid. It needs
     * recyclerView to be found first, which is why onCreate calls it last. Any exception while
     * copying is printed and swallowed. If the database returns null, the for-each throws and
     * favorites stays empty; a failure partway keeps the items copied so far.
     */
    private void loadFavorites(){
        dbHelper = new DatabaseHelper(this);
        items    = dbHelper.getLikedAudios();
        //set item base to array;
        favorites = new ArrayList<AudioItem>();
        try {
            for (AudioItem item : items) {
                AudioItem newItem = new AudioItem(
                        item.getId(),
                        item.getThumbnail(),
                        item.getTitle(),
                        item.getAuthor(),
                        item.getLinkAudio(),
                        item.getType(),
                        item.getLiked(),
                        item.getContent(),
                        item.getReadStatus()
                );
                favorites.add(newItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // One column makes the grid behave as a plain vertical list; a larger value would place
        // items side by side.
        int numberOfColumns = 1;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, numberOfColumns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A new adapter is built over favorites on every call and replaces any previous one.
        adapter = new AudioRecyclerAdapter(this, favorites);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Converts the display width from pixels to density-independent units, the unit the adaptive
     * banner API expects. It then asks for an anchored banner sized for the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates, so 1080 pixels at density 3.0 gives 360, and 1080 at density 2.75
        // gives 392.7, kept as 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Builds a request, sizes the banner and starts the background load. The size must be set
     * before loadAd, which is why onCreate creates the AdView and sets its unit id before calling
     * this.
     */
    private void loadBannerAd() {
        // Create an ad request.

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        AdRequest adRequest = builder.build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }
    /**
     * Starts an asynchronous interstitial load for the unit id in the popup_ads string, and the
     * callbacks store the result in popupAd. On success it attaches a full-screen callback that
     * clears popupAd if showing fails; the dismissed and shown events do nothing.
     */
    public void loadPopupAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.popup_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        popupAd = null;
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        popupAd = interstitialAd;
                        popupAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad failed to show.
                                popupAd = null;
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });
    }
    /**
     * Opens the system chooser with a plain-text share that carries a subject and a message
     * starting with the store page address.
     */
    public void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String message = "https://play.google.com/store/apps/details?id=top.free.rightone";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Animal Rightones");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message+" <br/> I love this app, That is EXACTLY WHAT I WAS LOOKING FOR A LONG TIME");
        sendIntent.setType("text/plain");
        this.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
    /**
     * overridePendingTransition runs right after startActivity so the slide pair applies to this
     * transition.
     */
    protected void startActivityWithTransition(Intent next) {
        startActivity(next);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Adds the brand extra before starting the screen, then applies the same slide pair as
     * startActivityWithTransition.
     */
    protected void startBrandActivity(Intent intent, String brand) {
        intent.putExtra("brand", brand);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    /**
     * Any drawer item other than liked, rate and share is treated as a category, and its title
     * becomes the brand. Choosing liked starts another copy of this screen with an empty brand
     * instead of staying here. The rate branch returns early, so the drawer stays open for it,
     * while every other branch goes on to close it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_liked) {
            startBrandActivity(new Intent(getApplicationContext(), FavoriteActivity.class), "");
        } else if (id == R.id.nav_rate) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=top.free.rightone"));
            startActivity(i);
            return true;
        } else if (id == R.id.nav_share) {
            shareApp();
        } else {
            startBrandActivity(new Intent(getApplicationContext(), RighToneListPlayerActivity.class), (String) item.getTitle());
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Order matters here. The toolbar must be the support action bar before getSupportActionBar is
     * used, and recyclerView must be found before loadFavorites, which uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toggle icon match whether the drawer is currently open or closed.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the liked entry as checked so the drawer shows this screen as the current one.
        navigationView.setCheckedItem(R.id.nav_liked);

        getSupportActionBar().setTitle("Favorited");

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The layout view only serves as a container; the banner is created in code so its
        // adaptive size can be set before loading.
        adContainer = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ads_nangcao));
        adContainer.addView(adView);
        loadBannerAd();

        loadPopupAd();
        recyclerView = findViewById(R.id.recycler_view);
        //HIEN THI DANH SACH DAY NHAC CHUONG
        loadFavorites();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Asks the shared AdManager instance to release before the activity is torn down.
        AdManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Only the search action is handled here; every other item, including the up button, goes
        // to the default handling.
        if (id == R.id.action_menu_search) {
            startActivityWithTransition(new Intent(getApplicationContext(), SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
