/*
 * Lets the user filter the full audio catalog by typed text. onCreate finds the search views,
 * loads a banner from the layout, starts an interstitial load and installs the text and click
 * listeners. Last, it builds the list from the database with loadResults. Each text change
 * lowercases the query, swaps the search and clear icons and passes the query to the adapter's
 * filter. Leaving through the back icon may show the interstitial before the screen finishes.
 */
package colection.wallpaper.hd;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.adapter.AudioRecyclerAdapter;
import app.database.DatabaseHelper;
import app.model.AudioItem;
import top.free.rightone.R;

public class SearchActivity extends AppCompatActivity {
    Context context;
    public RecyclerView recyclerView;
    public AudioRecyclerAdapter adapter;
    public DatabaseHelper dbHelper;
    public List<AudioItem> items;
    public ArrayList<AudioItem> results;
    private EditText searchBox;
    private ImageView searchIcon, cleanIcon, backIcon;
    /**
     * Null until an interstitial loads and again after a failed show; showRandomAd checks it
     * before showing.
     */
    private InterstitialAd popupAd;

    private AdView adView;
    /**
     * nextInt(99) returns 0 to 98, and the ad shows only for 1 to 69. That is 69 of the 99 values,
     * about a 70 percent chance, and only when an interstitial has loaded. A draw of 0 or of 70
     * skips it.
     */
    private void showRandomAd() {
        int rand = new Random().nextInt(99);
        if (popupAd!=null && rand>0 && rand<70) {
            popupAd.show(SearchActivity.this);
        }
    }

    /**
     * show is called before finish, so the ad, when it appears, comes up as this screen closes.
     */
    private void closeSearch(){
        showRandomAd();

        finish();
    }
    /**
     * Copies every stored audio into a new AudioItem with the six-argument constructor, so liked
     * state, content and read status are not carried over as they are on the favorites screen.
     * Exceptions while copying are printed and swallowed, which keeps whatever was already copied.
     * The adapter built here is the one the text watcher filters.
     */
    public void loadResults(){
        dbHelper    = new DatabaseHelper(this);
        items       = dbHelper.getAllAudios();
        results     = new ArrayList<AudioItem>();
        try {
            for (AudioItem item : items) {
                AudioItem newItem = new AudioItem(
                        item.getId(),
                        item.getThumbnail(),
                        item.getTitle(),
                        item.getAuthor(),
                        item.getLinkAudio(),
                        item.getType()
                );
                results.add(newItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int numberOfColumns = 1;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, numberOfColumns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AudioRecyclerAdapter(this, results);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads the interstitial the same way as the favorites screen. Success stores the ad and
     * attaches a callback that clears it if showing fails; a failed load clears it.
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
     * The text watcher relies on adapter, which loadResults creates at the very end. The watcher
     * fires only on later typing or clearing, so the adapter exists by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        recyclerView = findViewById(R.id.recycler_view);

        searchBox   = findViewById(R.id.txt_search_title);
        searchIcon   = findViewById(R.id.img_search);
        cleanIcon   = findViewById(R.id.img_clean);
        backIcon   = findViewById(R.id.icon_back);

        // Focusing the search box puts the cursor there as soon as the screen opens.
        searchBox.requestFocus();
        //BEGIN HANDLE AD
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView = findViewById(R.id.adView);
        // Unlike on the favorites screen, the banner here is taken from the layout, not built in
        // code.
        adView.loadAd(adRequest);


        // The banner becomes visible once it loads and is set to GONE on failure, so it leaves no
        // empty space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        loadPopupAd();
        //END HANDLE AD

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // The query is read from the box rather than from cs, and lowercased with the default
            // locale. An empty query brings back the search icon; any text shows the clear icon
            // instead.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                String text = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                if(text.length()>0){
                    searchIcon.setVisibility(View.GONE);
                    cleanIcon.setVisibility(View.VISIBLE);
                }else{
                    searchIcon.setVisibility(View.VISIBLE);
                    cleanIcon.setVisibility(View.GONE);
                }
                adapter.filter(text);
            }
        });

        cleanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty query, which restores the
                // search icon and calls filter with an empty string.
                searchBox.setText("");
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearch();
            }
        });
        //HIEN THI DANH SACH DAY NHAC CHUONG
        loadResults();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The search action is consumed and does nothing, since this screen is already the search.
        if (id == R.id.action_menu_search) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
