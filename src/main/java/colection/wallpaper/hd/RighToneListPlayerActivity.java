/*
 * Lists the ringtones of one category from an XML feed, plays a selected tone with a seek bar,
 * downloads it to external storage and hands it to a separate player screen. onCreate sets up the
 * views and ads, picks the trends category or the one named by a "brand" extra, and starts
 * LoadRingtonesTask. That task parses the feed's "item" elements into AudioItem objects, stores
 * unseen ones through DatabaseHelper and fills the list through AudioGridAdapter. playRingtone
 * records the selection in fields and prepares the shared MediaPlayer asynchronously, while
 * progressHandler reposts progressUpdater to keep the time text and seek bar in step. The fields
 * selectedFileName, fullAudioUrl, playerState and isOnline decide what the play, download and
 * settings icons do, and drawer choices rewrite feedUrl, category and audioPath and mirror them
 * into static RingtoneUrls fields.
 */
package colection.wallpaper.hd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import colection.wallpaper.hd.ads.AdInitCallback;
import colection.wallpaper.hd.ads.AdManager;

import app.adapter.AudioGridAdapter;
import app.database.DatabaseHelper;
import app.model.AudioItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.navigation.NavigationView;

import app.ringtone.core.network.NetworkChecker;

import top.free.rightone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RighToneListPlayerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener {
    /**
     * Items of the current feed, replaced on every online load; playRingtone and openMediaPlayer
     * search it by id for a thumbnail, so a feed must have loaded before either runs.
     */
    public ArrayList<AudioItem> ringtones;
    public DatabaseHelper ringtoneDatabase;
    public MediaPlayer mediaPlayer;
    public AudioGridAdapter ringtoneAdapter;
    /**
     * Folder path relative to baseUrl, such as "trends/audio/"; set by onCreate and the drawer,
     * but playRingtone overwrites it from its author argument.
     */
    public String audioPath = "";
    /**
     * Absolute address of the selected tone, built in playRingtone; the download click hands it to
     * DownloadRingtoneTask.
     */
    public String fullAudioUrl;
    public String category;
    /**
     * The "item" elements of the last parsed feed; the background step writes it and onPostExecute
     * reads it, so a failed parse leaves the previous feed's nodes, or null before any success.
     */
    NodeList ringtoneNodes;
    /**
     * Shared by both background tasks: each onPreExecute puts a new dialog here and each
     * onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    NetworkChecker networkStatus;
    /**
     * Last connectivity result; the play icon and both phases of LoadRingtonesTask refresh it,
     * while the settings icon reads it without checking again.
     */
    Boolean isOnline = false;
    DrawerLayout drawerLayout;
    /**
     * Feed address of the current category, handed to fetchRingtoneFeed.
     */
    String feedUrl = "";
    private Boolean hasPlayed;
    private ListView listView;
    /**
     * Prefix that playRingtone joins with audioPath and the file name.
     */
    private String baseUrl = RingtoneUrls.baseUrl;
    private ImageView playStatusIcon;
    private ImageView downloadIcon;
    private ImageView settingIcon;
    /**
     * File name of the selected tone; while it is empty the play, download and settings icons only
     * show "Please select ringtone!". It also names the downloaded file inside folderName.
     */
    private String selectedFileName = "";
    private ProgressBar loadingBar;
    private LinearLayout playGroupLayout;
    private SeekBar seekBar;
    private TimeUtils playbackTimer;
    private TextView currentTimeText;
    private TextView maxTimeText;
    private AdView adView;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private NavigationView navigationView;
    /**
     * Loop flag for the thread in startPlaybackWatcher; openMediaPlayer, onBackPressed, onDestroy
     * and a successful start clear it, which ends the thread after its current sleep.
     */
    private boolean playbackPending = true;
    /**
     * Both handlers are built in field initializers, which run on the main thread, so their posts
     * run there too and may touch views and the player.
     */
    private Handler progressHandler = new Handler();
    private Handler playHandler = new Handler();
    /**
     * 0 from prepareAudioSource until the onPrepared listener in playRingtone sets 1; the play
     * icon and the watcher start the player directly only at 1.
     */
    private int playerState = 0;
    /**
     * Running byte count of the current download, zeroed in DownloadRingtoneTask.onPreExecute.
     */
    private int bytesDownloaded = 0;
    /**
     * Length the server reports for the download; HttpURLConnection gives -1 when it is unknown.
     */
    private int totalBytes = 0;
    /**
     * Folder under the external storage root where downloads are written and where the download
     * click looks for an existing copy.
     */
    private String folderName = "Ringtones";
    /**
     * Details of the selected tone, filled by playRingtone and copied into the intent the settings
     * icon sends to MediaPlayerActivity.
     */
    private String ringtoneId = "";
    private String thumbnailUrl = "";
    private String ringtoneTitle = "";
    private String ringtoneType = "";
    private String ringtoneAuthor = "";
    private String linkAudio = "";
    /**
     * Thumbnail found by openMediaPlayer; when no item matches the id it keeps the value from an
     * earlier call.
     */
    private String lastThumbnailUrl = "";
    // Refreshes the elapsed time and the seek bar every 100 ms while a tone plays
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Duration and position are read fresh on each tick, so a seek or a new tone shows up
            // within 100 ms.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            currentTimeText.setText(playbackTimer.formatTime(currentDuration));

            // The seek bar's maximum is set to 100 in prepareAudioSource, so the progress is a
            // percentage of the tone's length.
            int progress = playbackTimer.percentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);
            // Reposting itself keeps the loop alive until removeCallbacks(progressUpdater) runs in
            // openMediaPlayer, onBackPressed, a seek touch or onDestroy.
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * A new task is created per call because an AsyncTask instance can be executed only once.
     */
    private void fetchRingtoneFeed(String urlString) {
        LoadRingtonesTask ringtonesTask = new LoadRingtonesTask();
        ringtonesTask.execute(urlString);
    }

    // Polls once a second until the player is prepared, then starts playback
    private void startPlaybackWatcher() {
        // The loop sleeps on its own thread but posts each check to playHandler, so reading
        // playerState and calling start happen on the main thread alongside the prepare callback;
        // a tone prepared 2.5 s after the click is started by the third tick, about 3 s in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (playbackPending) {
                    try {
                        Thread.sleep(1000);
                        playHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (playerState == 1) {
                                    mediaPlayer.start();
                                    playbackPending = false;
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    // Text value of the first child element with the given tag
    private static String getXmlText(String tagName, Element element) {
        // The first descendant with the tag is taken and the value of its first child returned; a
        // missing tag or an empty element gives a null item and throws NullPointerException, which
        // stops the parse loop in onPostExecute at that item.
        NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node node = nodeList.item(0);
        return node.getNodeValue();
    }

    private void openWirelessSettings() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    // Whether the file resolves to a location within the given folder
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Adding the separator keeps a sibling such as "Ringtones2" from matching "Ringtones", and
        // canonical paths resolve ".." segments, so a name like "../x.mp3" resolves outside the
        // folder and fails the test.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Registers the file in MediaStore as a ringtone, notification, alarm and music entry, then
     * makes the new entry the device default for all three sound types.
     */
    public void setAsDefaultRingtone(File file) {

        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        contentValues.put(MediaStore.MediaColumns.TITLE, "Default");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        contentValues.put(MediaStore.MediaColumns.SIZE, file.length());
        contentValues.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Deleting any row with the same path first keeps the insert from adding a second entry
        // for the file.
        contentResolver.delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
        // The provider returns the new row's address, or null when it does not insert.
        Uri newUri = contentResolver.insert(ringtoneUri, contentValues);

        try {
            // The defaults change only when some valid ringtone already exists on the device;
            // otherwise nothing is set and no toast appears. Writing system settings without
            // permission throws, which the catch reports as "Permission denied".
            if (RingtoneManager.getValidRingtoneUri(getApplicationContext()) != null) {
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE,
                        newUri);
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
                        RingtoneManager.TYPE_NOTIFICATION, newUri);
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM,
                        newUri);
                Toast toast = Toast.makeText(getApplicationContext(), "Reset is success", Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (Throwable t) {
            Log.e("setRingtone", "catch exception" + t.getMessage());
            Toast toast = Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void shareApp() {
        // Opens a chooser to send a fixed plain-text subject and body to any app that accepts
        // ACTION_SEND.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.example.ringtones <br/>" + " I love this app, That is EXACTLY WHAT I WAS LOOKING FOR A LONG TIME";
        String shareSub = "Top Rightones";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Shown from onBackPressed; both the exit and the rating choice call finish, and the rating
     * choice first opens the store page.
     */
    public void showRatingDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alericon).setTitle("I Love You !")
                .setMessage("Please rate us 5 stars if you love this app." +
                        "\n1.Click on Rate button" +
                        "\n2.Scroll down and click on \u2730\u2730\u2730\u2730\u2730 to rate us" +
                        "\n3.Leave us your review")
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("EXIT APP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Sure, 5 stars!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openRatePage();
                        exitApp();
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    protected void startActivityAnimated(Intent intent) {
        startActivity(intent);
        // overridePendingTransition must follow startActivity so the slide animations replace the
        // default transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    protected void startActivityWithBrand(Intent intent, String brandName) {
        // The "brand" extra is what onCreate here matches against category titles; the favorites
        // item in the drawer passes it as an empty string.
        intent.putExtra("brand", brandName);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Starts the progress loop with its first tick 100 ms later.
     */
    public void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Hands the tone to MediaPlayerActivity after stopping the progress loop and pausing local
     * playback, passing the thumbnail looked up from the feed.
     */
    public void openMediaPlayer(String id, String title, String type, String author, String linkAudio) {
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.sendEmptyMessageDelayed(0, 0);
        // Every match overwrites the field, so with duplicate ids the last item's thumbnail wins.
        for (AudioItem item : ringtones) if (item.getId().equals(id)) lastThumbnailUrl = item.getThumbnail();

        try {
            // Clearing the flag ends the watcher thread so it cannot start playback here while the
            // other screen is in front.
            playbackPending = false;
            mediaPlayer.isPlaying();
            mediaPlayer.pause();
        } catch (Exception e) {
            mediaPlayer.pause();
        }
        Intent intent = new Intent(this, MediaPlayerActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("thumbnail", lastThumbnailUrl);
        intent.putExtra("title", title);
        intent.putExtra("author", author);
        intent.putExtra("linkAudio", linkAudio);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_reset_default) {
            resetDefaultRingtone();
        } else if (itemId == R.id.nav_liked) {
            startActivityWithBrand(new Intent(getApplicationContext(), FavoriteActivity.class), "");
        } else if (itemId == R.id.nav_rate) {
            // Opens the store page and returns early, leaving the drawer open, unlike the other
            // branches.
            Intent nextIntent = new Intent(Intent.ACTION_VIEW);
            nextIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.ringtones"));
            startActivity(nextIntent);
            return true;
        } else if (itemId == R.id.nav_share) {
            shareApp();
        } else {

            // Each case sets the feed address, the category key, the matching audio folder and the
            // checked drawer entry together.
            String pageTitle = (String) item.getTitle();

            switch (pageTitle) {
                case "Funny":
                    feedUrl = RingtoneUrls.funnyUrl;
                    category = "funny";
                    audioPath = "funny/audio/";
                    navigationView.setCheckedItem(R.id.nav_funny);
                    break;
                case "Top & Trends":
                    feedUrl = RingtoneUrls.trendsUrl;
                    category = "trends";
                    audioPath = "trends/audio/";
                    navigationView.setCheckedItem(R.id.nav_trends);
                    break;
                case "Love":
                    feedUrl = RingtoneUrls.loveUrl;
                    category = "love";
                    audioPath = "love/audio/";
                    navigationView.setCheckedItem(R.id.nav_love);
                    break;
                case "Iphone":
                    feedUrl = RingtoneUrls.iphoneUrl;
                    category = "iphone";
                    audioPath = "iphone/audio/";
                    navigationView.setCheckedItem(R.id.nav_iphone);
                    break;
                case "Devotional Tones":
                    feedUrl = RingtoneUrls.devotionalTonesUrl;
                    category = "devotional_tones";
                    audioPath = "devotional_tones/audio/";
                    navigationView.setCheckedItem(R.id.nav_devotional_tones);
                    break;
                case "Classical":
                    feedUrl = RingtoneUrls.classicalUrl;
                    category = "classical";
                    audioPath = "classical/audio/";
                    navigationView.setCheckedItem(R.id.nav_classical);
                    break;
                case "World music":
                    feedUrl = RingtoneUrls.worldMusicUrl;
                    category = "world_music";
                    audioPath = "world_music/audio/";
                    navigationView.setCheckedItem(R.id.nav_world_music);
                    break;
                case "Indian music":
                    feedUrl = RingtoneUrls.indianMusicUrl;
                    category = "indian_music";
                    audioPath = "indian_music/audio/";
                    navigationView.setCheckedItem(R.id.nav_indian_music);
                    break;
                case "Tamil":
                    feedUrl = RingtoneUrls.tamilUrl;
                    category = "tamil";
                    audioPath = "tamil/audio/";
                    navigationView.setCheckedItem(R.id.nav_tamil);
                    break;
                case "Sound effects":
                    feedUrl = RingtoneUrls.soundEffectsUrl;
                    category = "sound_effects";
                    audioPath = "sound_effects/audio/";
                    navigationView.setCheckedItem(R.id.nav_sound_effects);
                    break;
                case "SMS & Notification":
                    feedUrl = RingtoneUrls.smsUrl;
                    category = "sms";
                    audioPath = "sms/audio/";
                    navigationView.setCheckedItem(R.id.nav_sms);
                    break;
                case "Message Tones":
                    feedUrl = RingtoneUrls.messageTonesUrl;
                    category = "message_tones";
                    audioPath = "message_tones/audio/";
                    navigationView.setCheckedItem(R.id.nav_message);
                    break;
                case "Malayalam":
                    feedUrl = RingtoneUrls.malayalamUrl;
                    category = "malayalam";
                    audioPath = "malayalam/audio/";
                    navigationView.setCheckedItem(R.id.nav_malayalam);
                    break;
                case "Bollywood":
                    feedUrl = RingtoneUrls.bollywoodUrl;
                    category = "bollywood";
                    audioPath = "bollywood/audio/";
                    navigationView.setCheckedItem(R.id.nav_bollywood);
                    break;
                case "Animal":
                    feedUrl = RingtoneUrls.animalUrl;
                    category = "animal";
                    audioPath = "animal/audio/";
                    navigationView.setCheckedItem(R.id.nav_animal);
                    break;
                case "Alarms":
                    feedUrl = RingtoneUrls.alarmsUrl;
                    category = "alarms";
                    audioPath = "alarms/audio/";
                    navigationView.setCheckedItem(R.id.nav_alarms);
                    break;
                case "Children":
                    feedUrl = RingtoneUrls.childrenUrl;
                    category = "children";
                    audioPath = "children/audio/";
                    navigationView.setCheckedItem(R.id.nav_children);
                    break;
                case "Tiktok":
                    feedUrl = RingtoneUrls.tiktokUrl;
                    category = "tiktok";
                    audioPath = "tiktok/audio/";
                    navigationView.setCheckedItem(R.id.nav_ticktok);
                    break;
                case "Samsung":
                    feedUrl = RingtoneUrls.samsungUrl;
                    category = "samsung";
                    audioPath = "samsung/audio/";
                    navigationView.setCheckedItem(R.id.nav_samsung);
                    break;
                // An unknown title keeps the previous feedUrl, category and audioPath, so the
                // current feed is reloaded under the new title.
                default:
                    break;
            }

            // Mirrored into static fields of RingtoneUrls so code outside this activity sees the
            // current category and folder.
            RingtoneUrls.currentCategory = category;
            RingtoneUrls.currentAudioPath = audioPath;
            getSupportActionBar().setTitle(pageTitle);
            fetchRingtoneFeed(feedUrl);
        }

        // Closing the drawer here covers the reset, favorites, share and category branches.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Its only button opens the system wireless settings; the dialog has no cancel button of its
     * own.
     */
    public void showNoInternetDialog() {

        new AlertDialog.Builder(this)
                .setTitle("Internet is not avalible")
                .setMessage("please check your internet connection!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        openWirelessSettings();
                    }
                })

                .setIcon(R.drawable.no_internet_icon)
                .show();
    }

    @Override
    public void onBackPressed() {
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.sendEmptyMessageDelayed(0, 0);
        try {
            playbackPending = false;
            mediaPlayer.isPlaying();
            // The rating dialog appears only when this pause returns normally; if it throws, the
            // catch pauses again and no dialog is shown.
            mediaPlayer.pause();
            showRatingDialog();
        } catch (Exception e) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The drawer toggle below turns the up arrow into the drawer button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        playbackTimer = new TimeUtils();
        playStatusIcon = findViewById(R.id.icon_playing_status);
        downloadIcon = findViewById(R.id.icon_download);
        settingIcon = findViewById(R.id.icon_setting);
        playGroupLayout = findViewById(R.id.layout_group_play);
        playStatusIcon.setImageResource(R.drawable.ic_play_circle_filled);
        seekBar = findViewById(R.id.seekBar);
        loadingBar = findViewById(R.id.progress_bar_loading);
        currentTimeText = findViewById(R.id.txtCurrentTime);
        maxTimeText = findViewById(R.id.txtMaxTime);
        mediaPlayer = new MediaPlayer();
        seekBar.setOnSeekBarChangeListener(this);
        // The banner becomes visible only once an ad loads and is hidden when loading fails.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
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
        // Starts the interstitial load early so an ad may be ready later.
        loadPopupAd();
        AdManager.init(new AdInitCallback(RighToneListPlayerActivity.this));
        ringtoneDatabase = new DatabaseHelper(this);
        // Trends is the default category; a matching "brand" extra replaces it through
        // onNavigationItemSelected, which loads its own feed, so exactly one feed load starts here
        // either way.
        feedUrl = RingtoneUrls.trendsUrl;
        category = "trends";
        RingtoneUrls.currentCategory = category;
        getSupportActionBar().setTitle("Top & Trends");
        audioPath = "trends/audio/";
        RingtoneUrls.currentAudioPath = audioPath;
        navigationView.setCheckedItem(R.id.nav_trends);
        // A category named by the "brand" extra (FavoriteActivity's drawer) opens as this drawer would
        MenuItem brandItem = null;
        String brand = getIntent().getStringExtra("brand");
        // Only top-level items of group_category are compared, and if several titles match, the
        // last one wins.
        for (int i = 0; brand != null && i < navigationView.getMenu().size(); i++) {
            MenuItem item = navigationView.getMenu().getItem(i);
            if (item.getGroupId() == R.id.group_category && brand.equals(item.getTitle().toString())) {
                brandItem = item;
            }
        }
        if (brandItem != null) {
            onNavigationItemSelected(brandItem);
        } else {
            fetchRingtoneFeed(feedUrl);
        }

        // The player used by every later click and by playRingtone is this second instance.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        playStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each click, and the result is also what the settings
                // icon reads later.
                networkStatus = new NetworkChecker(getApplicationContext());
                isOnline = networkStatus.isConnected();
                hasPlayed = true;
                if (isOnline) {
                    if (!selectedFileName.isEmpty()) {
                        if (mediaPlayer.isPlaying()) {
                            playStatusIcon.setImageResource(R.drawable.ic_play_circle_filled);
                            mediaPlayer.pause();
                        } else {
                            playStatusIcon.setImageResource(R.drawable.ic_pause_circle_filled);
                            // A prepared player starts at once; otherwise the watcher starts it
                            // after preparation, although the onPrepared listener in playRingtone
                            // also starts it automatically.
                            if (playerState == 1) {
                                mediaPlayer.start();
                            } else {
                                startPlaybackWatcher();
                            }
                        }

                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Please select ringtone!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please check wify again",
                            Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFileName.isEmpty()) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please select ringtone!", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // Both storage permissions are requested together under request code 106.
                String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Below Android M the click does nothing after the selection check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasStoragePermission()) {
                        requestPermissions(storagePermission, 106);
                    } else {
                        File root = Environment.getExternalStorageDirectory();
                        File pathCheck = new File(root + "/" + folderName + "/", selectedFileName);

                        // An existing file with the same name counts as already downloaded, so no
                        // request is made.
                        if (!pathCheck.exists()) {
                            new DownloadRingtoneTask().execute(fullAudioUrl);
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "File downloaded",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the connectivity result from the last check rather than checking again.
                if (isOnline) {
                    if (!selectedFileName.isEmpty()) {
                        Intent intent = new Intent(getApplicationContext(), MediaPlayerActivity.class);
                        intent.putExtra("id", ringtoneId);
                        intent.putExtra("thumbnail", thumbnailUrl);
                        intent.putExtra("title", ringtoneTitle);
                        intent.putExtra("author", ringtoneAuthor);
                        intent.putExtra("linkAudio", linkAudio);
                        intent.putExtra("type", ringtoneType);

                        // Local playback is paused before leaving so the two screens do not both
                        // play.
                        if (mediaPlayer.isPlaying()) {
                            playStatusIcon.setImageResource(R.drawable.ic_play_circle_filled);
                            mediaPlayer.pause();
                        }
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Please select ringtone!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please check wify again",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_first, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        progressHandler.removeCallbacks(progressUpdater);
        playbackPending = false;
        mediaPlayer.release();
        AdManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_menu_search) {
            startActivityAnimated(new Intent(getApplicationContext(), SearchActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 100 is treated as the end of the tone: the icon returns to play and the bar and
        // time text reset, including when the user drags the thumb to the end.
        if (progress == 100) {
            playStatusIcon.setImageResource(R.drawable.ic_play_circle_filled);
            seekBar.setProgress(0);
            currentTimeText.setText("0:00");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the updater while the finger is down keeps it from moving the thumb under the
        // user.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        // The seek bar's 0–100 progress is turned back into a millisecond position by
        // playbackTimer, and the updater restarts from there.
        int currentPosition = playbackTimer.percentToMillis(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);

        startProgressUpdates();
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, and the answer is a boxed Boolean.
     */
    public Boolean hasStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the folder already exists or mkdirs creates it with any missing parents; false
     * otherwise.
     */
    public boolean createStorageDirectory(String folderName) {
        String storagePath = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(storagePath, folderName);
        if (folder.exists()) {
            return true;
        }
        if (folder.mkdirs()) {
            return true;
        }
        return false;
    }

    public void exitApp() {
        finish();
    }

    /**
     * Loads asynchronously; interstitialAd holds the ad once it loads and is set back to null when
     * loading or showing fails.
     */
    public void loadPopupAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.popup_ads),
                adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                        loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    public void prepareAudioSource(String audioUrl) {
        // The loading bar stays visible until the onPrepared listener from playRingtone hides it.
        loadingBar.setVisibility(View.VISIBLE);
        try {
            // Resetting returns the player to the idle state, where setDataSource is allowed again
            // after an earlier tone.
            mediaPlayer.reset();
            playerState = 0;
            mediaPlayer.setDataSource(audioUrl);
            // The activity's own onPrepared does nothing; playRingtone replaces this listener
            // right after this method returns.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
            seekBar.setProgress(0);
            seekBar.setMax(100);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    public void playRingtone(String id, String title, String type, String author, String fileName) {
        // The author value is used as the folder name: author "love" and file "a.mp3" give baseUrl
        // + "love/audio/a.mp3".
        audioPath = author + "/audio/";
        fullAudioUrl = baseUrl + audioPath + fileName;
        selectedFileName = fileName;
        getSupportActionBar().setTitle(title);
        ringtoneId = id;
        // Every match overwrites thumbnailUrl, and no match leaves the previous tone's thumbnail.
        for (AudioItem item : ringtones) if (item.getId().equals(id)) thumbnailUrl = item.getThumbnail();
        ringtoneTitle = title;
        ringtoneType = type;
        ringtoneAuthor = author;
        linkAudio = fileName;
        playGroupLayout.setVisibility(View.VISIBLE);
        try {
            prepareAudioSource(fullAudioUrl);
        } catch (Exception e) {
        }
        startProgressUpdates();
        // Setting the listener after prepareAsync still works because the prepared callback is
        // delivered on this main thread, which cannot run it before this method returns.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts automatically on preparation; playerState 1 lets the play icon
                // restart the tone directly after a pause.
                playerState = 1;
                long totalDuration = mediaPlayer.getDuration();
                maxTimeText.setText(playbackTimer.formatTime(totalDuration));
                loadingBar.setVisibility(View.GONE);
                hasPlayed = true;
                playStatusIcon.setImageResource(R.drawable.ic_pause_circle_filled);
                mediaPlayer.start();
            }
        });
    }

    public void openRatePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.ringtones"));
        startActivity(intent);
    }

    /**
     * Resets the defaults to Ringtones/default.mp3 under external storage; setAsDefaultRingtone
     * shows its own success or failure toast.
     */
    public void resetDefaultRingtone() {
        try {
            File root = Environment.getExternalStorageDirectory();
            File pathCheck = new File(root + "/" + "Ringtones" + "/", "default.mp3");
            setAsDefaultRingtone(pathCheck);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Permission denied",
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Takes the tone address and returns null on success or the error text on failure, which
     * onPostExecute uses to decide on the success toast.
     */
    private class DownloadRingtoneTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Zeroing the counter keeps a second download from adding onto the first one's total.
            bytesDownloaded = 0;
            progressDialog = new ProgressDialog(RighToneListPlayerActivity.this);
            progressDialog.setMessage("File is downloading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... urlString) {
            String fileUrl = urlString[0];
            Log.e("URL  ", fileUrl);
            File sdCardRoot = Environment.getExternalStorageDirectory();
            try {
                // The result is ignored; if the folder cannot be made, opening the output stream
                // fails and the catch reports "Download error".
                createStorageDirectory(folderName);

                URL url = new URL(fileUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                File folder = new File(sdCardRoot + "/" + folderName + "/");
                File file = new File(folder, selectedFileName);
                // The name is checked after connecting but before any byte is written, so a name
                // resolving outside the folder creates no file.
                if (!isInsideFolder(folder, file)) {
                    urlConnection.disconnect();
                    throw new IOException("Invalid file name: " + selectedFileName);
                }

                InputStream inputStream = urlConnection.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                totalBytes = urlConnection.getContentLength();
                Log.e("TotalSize  ", String.valueOf(totalBytes));
                int buffer = 1024;
                byte[] data = new byte[buffer];
                int size = 0;
                // With bytesDownloaded still 0, this dismisses the dialog early only when the
                // server reports a length of 0 or an unknown length of -1.
                if (bytesDownloaded >= totalBytes) {
                    progressDialog.dismiss();
                }
                // read returns -1 at the end of the stream and may fill fewer than 1024 bytes, so
                // each write uses the count just read; a 2,500-byte file could arrive as 1024,
                // 1024 and 452.
                while ((size = inputStream.read(data)) > 0) {
                    fileOutputStream.write(data, 0, size);
                    bytesDownloaded += size;
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                return null;
            } catch (Exception e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "Download error",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                Log.e("Error: Download file  ", e.getMessage());
                // A non-null result marks the failure for onPostExecute.
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            progressDialog.dismiss();
            // A failed download returns its error, and its error toast has already shown
            if (error != null) {
                return;
            }
            Toast toast = Toast.makeText(getApplicationContext(), "Download successful",
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private class LoadRingtonesTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog is cancelable, so the user can dismiss it while the feed loads.
            super.onPreExecute();
            progressDialog = new ProgressDialog(RighToneListPlayerActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.onBackPressed();
            progressDialog.show();
        }

        /**
         * Runs on a background thread; only the node list and the connectivity flag are handed to
         * onPostExecute, through fields.
         */
        protected Void doInBackground(String... urls) {
            try {
                networkStatus = new NetworkChecker(getApplicationContext());
                isOnline = networkStatus.isConnected();
                if (isOnline) {
                    URL url = new URL(urls[0]);

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Entity references are left unexpanded while the feed is parsed.
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document xmlDocument = builder.parse(new InputSource(url.openStream()));

                    xmlDocument.getDocumentElement().normalize();
                    // Collects every "item" element at any depth, in document order.
                    ringtoneNodes = xmlDocument.getElementsByTagName("item");
                } else {
                    showNoInternetDialog();
                }
            } catch (Exception e) {
                // Any network or parse error is only logged, leaving ringtoneNodes as it was.
                Log.e("Error", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Connectivity is checked again on the main thread; when offline the list is left
            // untouched and the dialog is shown.
            networkStatus = new NetworkChecker(getApplicationContext());
            isOnline = networkStatus.isConnected();
            if (isOnline) {
                // The list is rebuilt from scratch; if no feed has ever parsed, ringtoneNodes is
                // null, the catch swallows the error and the adapter gets an empty list.
                ringtones = new ArrayList<AudioItem>();
                try {
                    for (int i = 0; i < ringtoneNodes.getLength(); i++) {
                        Node node = ringtoneNodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;

                            // The nine tag values are passed in this order, so every item needs
                            // all nine tags, or it and the items after it are lost.
                            AudioItem feedItem = new AudioItem(getXmlText("id", element), getXmlText("thumbnail", element),
                                    getXmlText("title", element), getXmlText("soblog", element), getXmlText("linkaudio", element),
                                    getXmlText("type", element), getXmlText("like", element), getXmlText("content", element),
                                    getXmlText("read", element));
                            ringtones.add(feedItem);
                            // Store tones that are not yet in the local database
                            int audioCount = ringtoneDatabase.getAllAudioCount(getXmlText("id", element), getXmlText("type", element));
                            if (audioCount == 0) {
                                AudioItem storedAudio = new AudioItem(getXmlText("id", element),
                                        getXmlText("thumbnail", element), getXmlText("title", element),
                                        getXmlText("soblog", element), getXmlText("linkaudio", element),
                                        getXmlText("type", element));
                                // The stored copy uses the shorter six-value form without like,
                                // content and read.
                                ringtoneDatabase.insertAllAudio(storedAudio);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listView = findViewById(R.id.list);
                // A new adapter is set on each load, so the list shows only the latest feed.
                ringtoneAdapter = new AudioGridAdapter(RighToneListPlayerActivity.this, ringtones);
                listView.setAdapter(ringtoneAdapter);

                progressDialog.dismiss();
            } else {
                showNoInternetDialog();
            }
        }
    }
}
