/*
 * Streams one audio item from a URL built from the intent extras, and lets the user play, pause
 * and seek it, download it to external storage, mark it as a favorite, or make it the default
 * ringtone, notification or alarm sound or a contact's ringtone. Each "set" click first passes
 * runtime storage or contacts permissions, then the write-settings permission; then it either uses
 * a file already saved under the save folder or downloads it with an AsyncTask whose onPostExecute
 * continues the same action. The shared field ringtoneType, set by the click, decides what that
 * later step does. Static flags in RingtoneUrls carry the pending action across a trip to the
 * system settings screen, and onResume picks it up again. A main-thread Handler refreshes the seek
 * bar and time text once a second until the player is released.
 */
package colection.wallpaper.hd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.database.DatabaseHelper;
import app.model.AudioItem;
import app.ringtone.core.network.NetworkChecker;

import top.free.rightone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the seek bar callbacks so that dragging can pause the once-a-second refresh and seek
 * the player. The class's own onPrepared is registered by playAudioFromUrl, but onCreate then
 * replaces it with an anonymous listener, because a MediaPlayer holds only one prepared listener.
 */
@SuppressLint("NewApi")
public class MediaPlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener {
    /**
     * Shared by both download tasks: each onPreExecute creates and shows a new dialog, and the
     * matching onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    private AdView adView;


    /**
     * Byte counter for the current download, written from the task's background thread and reset
     * to 0 in each onPreExecute.
     */
    private int bytesDownloaded = 0;
    /**
     * Set from the HTTP Content-Length header, which HttpURLConnection reports as -1 when the
     * server does not send it.
     */
    private int totalBytes = 0;


    private ImageView backIcon;
    private ImageView playStatusIcon;
    private TextView songNameView;
    private TextView currentTimeView;
    private TextView maxTimeView;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private ProgressBar loadingBar;
    /**
     * Both handlers are created during construction on the main thread, so they bind to the main
     * looper and every runnable posted to them runs on the UI thread.
     */
    private Handler progressHandler = new Handler();
    /**
     * Receives the readiness checks that startPlaybackWhenReady posts, so that mediaPlayer.start()
     * is called on the main thread and not on the polling thread.
     */
    private Handler playbackHandler = new Handler();

    /**
     * The "type" extra; together with songId it keys the favorites rows in the database.
     */
    private String mediaType;
    private String displayFolder;
    private String authorFolder;
    /**
     * Name of the saved file inside saveFolder, copied from the audio link in onCreate.
     */
    private String fileName;
    private String thumbnailUrl;
    private String songTitle;
    private String author;
    private String audioLink;
    private String songId;
    private InterstitialAd interstitialAd;
    private NetworkChecker networkChecker;
    /**
     * Set on each tap of the play button from a fresh connectivity check.
     */
    private Boolean wifiChecked;
    private Boolean wifiAvailable=false;
    private String audioUrl;
    /**
     * Prefix of every audio URL; onCreate appends "<author>/audio/<linkAudio>".
     */
    private String baseUrl= RingtoneUrls.baseUrl;
    private TimeUtils timeHelper;
    /**
     * Folder directly under the external storage root where downloads are written and looked up
     * again.
     */
    private String saveFolder="Ringtones";
    private String displayFolderName="Ringtones";
    private String ringtoneLabel = "Ringtone";
    /**
     * Decides what the post-download and post-settings steps do: "Ringtone", "Notification" and
     * "Alarm" pick the RingtoneManager type, and "ContactRingtone" opens the contact picker
     * instead.
     */
    private String ringtoneType = "Ringtone";
    private RelativeLayout setCallLayout;
    private RelativeLayout setNotificationLayout;
    private RelativeLayout setAlarmLayout;
    private RelativeLayout setContactLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout favoriteLayout;
    private ImageView favoriteIcon;
    private TextView favoriteText;
    /**
     * Non-zero means the item is already a favorite; re-read from the database on every favorite
     * click.
     */
    private int favoriteCount;

    /**
     * 0 until the prepared listener sets it to 1; the play button and the polling thread start the
     * player only at 1.
     */
    private int preparedState = 0;
    /**
     * Ends the polling loop; cleared once playback starts, and also by releasePlayer and
     * stopAndExit.
     */
    private boolean keepPolling = true;

    /**
     * Waits for asynchronous preparation when the user taps play too early. A background thread
     * wakes every second and posts a check to the main thread, which starts the player and clears
     * keepPolling once preparedState is 1. Example: if preparation finishes 2.5 seconds after the
     * tap, the third check, about 3 seconds after the tap, starts playback.
     */
    private void startPlaybackWhenReady() {
        Thread bgThread = new Thread(new Runnable() {
            public void run() {
                while (keepPolling) {
                    try {
                        // Sleeping before the post puts the first check one second after the tap.
                        Thread.sleep(1000);

                        playbackHandler.post(new Runnable() {
                            public void run() {
                                if (preparedState == 1) {
                                    mediaPlayer.start();
                                    keepPolling = false;
                                }
                            }
                        });
                    } catch (Exception e) {}
                }
            }
        });
        bgThread.start();
    }

    private TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
        }
    };

    /**
     * Returns true only on API 23 and up when the app may already write system settings. Otherwise
     * it shows a dialog whose SETTINGS button opens the system page, and returns false at once
     * without waiting for the user's choice. Below API 23 it returns false with no dialog, so
     * callers that gate on it show their own "Allow modify" toast there instead.
     */
    private boolean checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {

                AlertDialog.Builder infoBody = new AlertDialog.Builder(this);
                // Html.fromHtml renders the bold heading and the line break inside the alert text.
                infoBody.setMessage(Html.fromHtml("<b>Allow access</b><br/>To set sounds "+displayFolderName+" needs permission to modify system settings"))
                    .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), "We could not update " + ringtoneLabel + " for you without permission", Toast.LENGTH_LONG).show();
                        }
                    })
                    .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // openWriteSettings records in RingtoneUrls that settings were
                                // requested, so that onResume continues the pending action after
                                // the user returns.
                                openWriteSettings();
                            } catch (Exception e) {
                                Log.d("NHV LOG",e.getMessage());
                            }
                        }
                    });
                AlertDialog alertDialog = infoBody.create();
                alertDialog.show();

                // The dialog is non-blocking, so callers treat false as "stop now" and rely on
                // onResume to continue later.
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.layout_media_player);
        // Banner ad: hidden if loading fails and shown once an ad arrives.
        adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        this.timeHelper = new TimeUtils();
        this.playStatusIcon = this.findViewById(R.id.icon_playing_status);
        this.backIcon = this.findViewById(R.id.icon_back);
        this.setCallLayout = this.findViewById(R.id.layout_set_call);
        this.setNotificationLayout = this.findViewById(R.id.layout_set_notification);
        this.setAlarmLayout = this.findViewById(R.id.layout_set_alarm);
        this.setContactLayout = this.findViewById(R.id.layout_set_contact);
        this.downloadLayout = this.findViewById(R.id.layout_download);

        this.favoriteLayout = this.findViewById(R.id.layout_favorite);
        this.favoriteIcon = this.findViewById(R.id.icon_favorite);
        this.favoriteText = this.findViewById(R.id.text_favorite);

        this.songNameView = this.findViewById(R.id.txtSongName);
        // The song name uses a font bundled in the assets folder.
        this.songNameView.setTypeface(Typeface.createFromAsset(this.getBaseContext().getAssets(), "fonts/roboto_regular.ttf"));

        this.seekBar = this.findViewById(R.id.seekBar);
        this.loadingBar = this.findViewById(R.id.progress_bar_loading);
        this.currentTimeView = this.findViewById(R.id.txtCurrentTime);
        this.maxTimeView = this.findViewById(R.id.txtMaxTime);
        // The one player instance for this screen: playAudioFromUrl reuses it through reset(), and
        // releasePlayer releases it and nulls the field.
        this.mediaPlayer = new MediaPlayer();
        this.seekBar.setOnSeekBarChangeListener(this);

        // The activity must be started with these extras; getExtras() returns null otherwise and
        // the next line throws.
        Bundle extras = this.getIntent().getExtras();
        this.songId = extras.getString("id");
        this.thumbnailUrl = extras.getString("thumbnail");
        this.songTitle = extras.getString("title");
        this.mediaType = extras.getString("type");
        // The author value serves both as the folder in the audio URL and as the author stored
        // with a favorite.
        this.authorFolder = this.author = extras.getString("author");
        this.audioLink = extras.getString("linkAudio");

        this.displayFolder = this.authorFolder + "/audio/";
        // Example: with author "pop" and linkAudio "a.mp3", the URL is baseUrl +
        // "pop/audio/a.mp3".
        this.audioUrl = this.baseUrl  + this.displayFolder + extras.getString("linkAudio");

        DatabaseHelper db = new DatabaseHelper(this);
        // Sets the heart icon and label from the database on entry, so a favorite saved earlier
        // shows as red.
        this.favoriteCount = db.getLikedAudioCount(this.songId,this.mediaType);

        if (this.favoriteCount != 0) {
            this.favoriteIcon.setColorFilter(Color.RED);
            this.favoriteText.setText("FAVORITED");
        }

        // The saved file keeps the server file name; the download tasks reject names that resolve
        // outside saveFolder, such as ones starting with "../".
        this.fileName =  this.audioLink;
        this.songNameView.setText(this.songTitle);
        this.loadingBar.setVisibility(View.VISIBLE);

        // Play audio from url
        try {
            // playAudioFromUrl already catches and logs its own exceptions, so this catch only
            // guards against anything else it might throw.
            playAudioFromUrl(this.audioUrl);
        } catch (Exception e) {}

        // The refresh loop starts now, before preparation finishes, and posts its first tick one
        // second later.
        startProgressUpdates();

        // Hide the loading layout once the audio file is prepared to play.
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Read by the play button and by the polling thread to decide whether start() may
                // be called yet.
                preparedState = 1;
                long totalDuration = mediaPlayer.getDuration();
                // Duration is in milliseconds; timeHelper formats it for the max-time label.
                maxTimeView.setText(timeHelper.formatTime(totalDuration));
                loadingBar.setVisibility(View.GONE);
            }
        });

        // Back Icon
        this.backIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopAndExit();
            }
        });

        // Play Status Icon
        this.playStatusIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked on every tap, so losing the connection later blocks both
                // play and pause with the toast below.
                networkChecker = new NetworkChecker(getApplicationContext());
                wifiAvailable = networkChecker.isConnected();
                wifiChecked=true;
                // Only play when the wifi is available
                if (wifiAvailable) {
                    // Pause
                    if (mediaPlayer.isPlaying()){
                        // The icon shows the action of the next tap: the play icon while paused,
                        // the pause icon while playing.
                        playStatusIcon.setImageResource(R.drawable.icon_playing_play);
                        mediaPlayer.pause();
                    }else { // Playing
                        playStatusIcon.setImageResource(R.drawable.icon_playing_pause);
                        if(preparedState==1){
                            mediaPlayer.start();
                        }else{
                            // Tapped before preparation finished: the icon already shows pause,
                            // and the polling thread starts playback once the player is ready.
                            startPlaybackWhenReady();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please check wify again",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Set Call Layout
        this.setCallLayout.setOnClickListener(new View.OnClickListener() {
            // Order of checks: storage permission (its result returns as code 101), then the
            // write-settings permission, then either reuse the saved file or download it first and
            // set it in the task's onPostExecute. On API levels below 23 this click does nothing.
            public void onClick(View v) {
                ringtoneType = "Ringtone";
                ringtoneLabel = "Ringtone";
                String[] permissionRequested = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasReadStoragePermission()) {
                        requestPermissions(permissionRequested, 101);
                    } else {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            checkWriteSettingsPermission();
                        } else {
                            File localStorageDir = Environment.getExternalStorageDirectory();
                            File audioFile = new File(localStorageDir + "/" + saveFolder  + "/", fileName);
                            if (!audioFile.exists()) {
                                new DownloadAndSetTask().execute(audioUrl);
                            } else {
                                setRingtoneFromFile(audioFile);
                            }
                        }
                    }
                }
            }
        });

        // Set Notification Layout
        this.setNotificationLayout.setOnClickListener(new View.OnClickListener() {
            // Same flow as the call option; only ringtoneType differs, which makes
            // setRingtoneFromFile use TYPE_NOTIFICATION.
            public void onClick(View v) {
                ringtoneType = "Notification";
                ringtoneLabel = "Notification";
                String[] permissionRequested = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Check for platform Marshmallow and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasReadStoragePermission()) {
                        requestPermissions(permissionRequested, 101);
                    } else {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            checkWriteSettingsPermission();
                        } else {
                            File localStorageDir = Environment.getExternalStorageDirectory();
                            File audioFile = new File(localStorageDir + "/" + saveFolder  + "/", fileName);
                            if (!audioFile.exists()) {
                                new DownloadAndSetTask().execute(audioUrl);
                            } else {
                                setRingtoneFromFile(audioFile);
                            }
                        }
                    }
                }
            }
        });

        // On Click Listener for Alarm
        this.setAlarmLayout.setOnClickListener(new View.OnClickListener() {
            // Same flow again, with ringtoneType "Alarm" selecting TYPE_ALARM.
            public void onClick(View v) {
                ringtoneType = "Alarm";
                ringtoneLabel = ringtoneType;
                String[] permissionRequested = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasReadStoragePermission()) {
                        requestPermissions(permissionRequested, 101);
                    } else {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            checkWriteSettingsPermission();
                        } else {
                            File localStorageDir = Environment.getExternalStorageDirectory();
                            File audioFile = new File(localStorageDir + "/" + saveFolder  + "/", fileName);
                            if (!audioFile.exists()) {
                                new DownloadAndSetTask().execute(audioUrl);
                            } else {
                                setRingtoneFromFile(audioFile);
                            }
                        }
                    }
                }
            }
        });


        // Set Contact Layout
        this.setContactLayout.setOnClickListener(new View.OnClickListener() {

            // Collects every missing contacts and storage permission into one request with code
            // 104. When all are held and system settings are writable, a saved file goes straight
            // to the contact picker; otherwise the download task's onPostExecute opens the picker,
            // because ringtoneType is "ContactRingtone".
            public void onClick(View v) {
                ringtoneType = "ContactRingtone";
                ringtoneLabel = "Contact Ringtone";
                List<String> permissionRequested = new ArrayList<String>();
                // Check for platform Marshmallow and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasReadContactsPermission()) {
                        permissionRequested.add(Manifest.permission.READ_CONTACTS);
                    }
                    if (!hasWriteContactsPermission()) {
                        permissionRequested.add(Manifest.permission.WRITE_CONTACTS);
                    }
                    if (!hasReadStoragePermission()) {
                        // Both storage permissions are requested together whenever the read
                        // permission is missing.
                        permissionRequested.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissionRequested.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!permissionRequested.isEmpty()) {
                        // toArray with a correctly sized array turns the list into the String[]
                        // that requestPermissions expects.
                        requestPermissions(permissionRequested.toArray(new String[permissionRequested.size()]),104);
                    } else {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            checkWriteSettingsPermission();
                        }else {
                            File localStorageDir = Environment.getExternalStorageDirectory();
                            File audioFile = new File(localStorageDir + "/" + saveFolder  + "/", fileName);
                            if (!audioFile.exists()) {
                                new DownloadAndSetTask().execute(audioUrl);
                            } else {
                                pickContact();
                            }
                        }
                    }
                }
            }
        });


        // Download Layout
        this.downloadLayout.setOnClickListener(new View.OnClickListener() {
            // Download only: no write-settings check, because nothing is set as a sound. A denied
            // or pending permission continues in onRequestPermissionsResult with code 106.
            public void onClick(View v) {
                String[] permissionRequested = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasReadStoragePermission()) {
                        requestPermissions(permissionRequested, 106);
                    } else {
                        File localStorageDir = Environment.getExternalStorageDirectory();
                        File audioFile = new File(localStorageDir + "/" + saveFolder  + "/", fileName);
                        if (!audioFile.exists()) {
                            // DownloadTask only saves the file and reports the result; it never
                            // sets a sound.
                            new DownloadTask().execute(audioUrl);
                        } else {
                            Toast.makeText(getApplicationContext(), "File downloaded", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // Handle on click favorite icon
        this.favoriteLayout.setOnClickListener(new View.OnClickListener() {
            // Re-reads the count from the database rather than trusting the field, so the toggle
            // follows the stored state. Example: a count of 0 inserts the item and turns the icon
            // red; a count of 1 deletes it and turns it white.
            public void onClick(View v) {
                DatabaseHelper db = new DatabaseHelper(MediaPlayerActivity.this);
                favoriteCount = db.getLikedAudioCount(songId,mediaType);
                // Add to database
                if (favoriteCount == 0) {
                    db.insertLikedAudio(new AudioItem(songId, thumbnailUrl, songTitle, author, audioLink, mediaType));
                    favoriteIcon.setColorFilter(Color.RED);
                    favoriteText.setText("FAVORITED");
                }else { // Remove from database
                    db.deleteLikedAudio(songId,mediaType);
                    favoriteIcon.setColorFilter(Color.WHITE);
                    favoriteText.setText("FAVORITE");
                }
            }
        });

        new Timer().schedule(timeoutTask, 70000);

        // Loaded early so that an interstitial may be ready by the time finishWithAd runs.
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A static flag, so it outlives this instance; onResume skips its settings-return flow
        // until openWriteSettings clears it again.
        RingtoneUrls.activityDestroyed = true;
        // The refresh loop is removed before the player is released and nulled, because
        // progressUpdater dereferences mediaPlayer on every tick.
        progressHandler.removeCallbacks(this.progressUpdater);
        releasePlayer();
        // Reached during destruction, so finish() has no further effect here; the interstitial may
        // still be shown.
        finishWithAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the progress updater before it releases the player, so the updater
        // does not run against a released player. Other keys, such as volume, leave it running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            progressHandler.removeCallbacks(this.progressUpdater);
            progressHandler.sendEmptyMessageDelayed(0, 0L);
            releasePlayer();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registered by playAudioFromUrl but replaced in onCreate, so it only runs if that later
     * listener is never set; it only logs.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("NHV3 :: ", "Test");
    }

    /**
     * Called for the updater's setProgress as well as for user drags. At 100 percent the UI resets
     * to the start: the play icon, progress 0 and "0:00". The player itself is not rewound here.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress == 100) {
            this.playStatusIcon.setImageResource(R.drawable.icon_playing_play);
            seekBar.setProgress(0);
            this.currentTimeView.setText("0:00");
        }
    }

    /**
     * Stops the once-a-second refresh so it does not move the thumb while the user is dragging it.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(this.progressUpdater);
    }

    /**
     * Converts the released thumb position, a percent on the 0 to 100 scale set in
     * playAudioFromUrl, to milliseconds with timeHelper, seeks there, and restarts the refresh.
     * The removeCallbacks call before restarting avoids two update chains running at once.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(this.progressUpdater);
        int totalDuration = this.mediaPlayer.getDuration();
        this.mediaPlayer.seekTo(this.timeHelper.percentToMillis(seekBar.getProgress(), totalDuration));
        startProgressUpdates();
    }

    /**
     * Called from the back key and from onDestroy, so it can run twice. The null check and the
     * null assignment at the end make the second call a no-op. It also clears keepPolling so that
     * a pending play-when-ready loop ends.
     */
    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            try {
                this.keepPolling = false;
                this.mediaPlayer.isPlaying();
                this.mediaPlayer.pause();
            } catch (Exception e) {
                this.mediaPlayer.pause();
            }
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
    }

    /**
     * Used when the interstitial closes, so the activity finishes after the ad.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * The ad unit id comes from a string resource. Closing the ad finishes the activity, and the
     * other callbacks do nothing.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.popup_ads));
        //Request for interstitial ad
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closeActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                return;
            }

            @Override
            public void onAdLeftApplication() {
                return;
            }

            @Override
            public void onAdLoaded() {
                return;
            }

            @Override
            public void onAdOpened() {
                return;
            }
        });
    }

    // Open settings to allow write settings
    private void openWriteSettings() {
        // Sets the static flags that onResume reads when the user comes back from the settings
        // page. The intent targets this package's write-settings page, and FLAG_ACTIVITY_NEW_TASK
        // is needed because it is started from the application context and not from an activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RingtoneUrls.activityDestroyed = false;
            RingtoneUrls.settingsRequested = true;
            if (Settings.System.canWrite(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "Check can write", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }
    }

    /**
     * reset() returns the reused player to the idle state, where setDataSource is allowed.
     * prepareAsync returns at once and the prepared listener fires later. The seek bar becomes a 0
     * to 100 percent scale. Every exception is logged and none is rethrown, so a bad URL leaves
     * the loading bar showing.
     */
    public void playAudioFromUrl(String urlString) {
        try {
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(urlString);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.prepareAsync();
            seekBar.setProgress(0);
            seekBar.setMax(100);
            Log.d("URLAU", "playAudioFromURL: " + urlString);
        } catch (IllegalArgumentException e) {
            Log.d("NHV", "playAudioFromURL 1: " + e.toString());
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            Log.d("NHV", "playAudioFromURL 2: " + e2.toString());
            e2.printStackTrace();
        } catch (IOException e3) {
            Log.d("NHV", "playAudioFromURL 3: " + e3.toString());
            e3.printStackTrace();
        } catch (Exception e4) {
            Log.d("NHV", "playAudioFromURL 4: " + e4.toString());
        }
    }



    /**
     * nextInt(99) yields 0 to 98, and the check excludes 0, so a loaded interstitial is shown for
     * 98 of the 99 possible draws. finish() is called at once either way; the ad's onAdClosed then
     * calls finish again.
     */
    private void finishWithAd() {
        int adShow = new Random().nextInt(99);
        if (this.interstitialAd != null && this.interstitialAd.isLoaded() && adShow > 0 && adShow < 99) {
            this.interstitialAd.show();
        }
        finish();
    }

    /**
     * Each helper wraps ContextCompat.checkSelfPermission, which also works below API 23, and
     * returns a boxed Boolean.
     */
    public Boolean hasReadContactsPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    public Boolean hasWriteContactsPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The single storage gate for every set and download action; only the read permission is
     * checked.
     */
    public Boolean hasReadStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;

    }

    /**
     * Creates saveFolder under the external storage root, with any missing parents through mkdirs.
     * It returns false only when creation fails; an existing folder counts as success.
     */
    public boolean createFolder(String folderName) {
        File localStorageDir = Environment.getExternalStorageDirectory();
        File rootPath = new File(localStorageDir.getPath(), folderName);
        if (!rootPath.exists()) {
            if (!rootPath.mkdirs()) {
                Log.e("NHV :: ", "Problem creating Image folder");
                return false;
            }
            Log.e("NHV :: ", "Folder created success");
        } else {
            Log.e("NHV :: ", "Folder is  existing");
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The appended
     * separator keeps a sibling such as "Ringtones2" from matching the base "Ringtones". Example:
     * the file name "../a.mp3" resolves to the storage root, so this returns false.
     */
    private boolean isInsideFolder(File file, File baseFolder) throws IOException {
        String basePath = baseFolder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }



    /**
     * The phone content type makes the picker return a phone data row; the result arrives in
     * onActivityResult with request code 105.
     */
    public void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(pickContactIntent, 105);
    }

    // Registers the file in the media store and sets it as the selected default sound.
    public void setRingtoneFromFile(File sourceFile) {

        // The row is marked as ringtone, notification, alarm and music at once, so the same entry
        // works for any ringtoneType.
        ContentResolver resolver = getApplicationContext().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, this.songTitle);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        // Any earlier row for the same path is deleted first, so setting the same file again does
        // not leave duplicate media store entries; the path is quoted inside the where clause.
        resolver.delete(contentUri,MediaStore.MediaColumns.DATA + "=\"" + sourceFile.getAbsolutePath() + "\"", null);
        Uri newUri = resolver.insert(contentUri, values);

        try {
            // The defaults are set only when RingtoneManager returns a valid ringtone URI; with
            // none, the method ends silently.
            Uri validRingtoneUri = RingtoneManager.getValidRingtoneUri(getApplicationContext());
            if (validRingtoneUri != null) {
                // The write-settings check is repeated here because this method is also reached
                // directly from click handlers and the permission result, and it may show the
                // settings dialog.
                if(this.checkWriteSettingsPermission()) {
                    // A "ContactRingtone" type matches none of these branches; the contact path
                    // goes through pickContact instead.
                    if(ringtoneType.equals("Ringtone")) {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                    }

                    if(ringtoneType.equals("Notification")) {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                    }

                    if(ringtoneType.equals("Alarm")) {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri);
                    }

                    RingtoneManager.isDefault(newUri);
                    Toast.makeText(getApplicationContext(), ringtoneLabel+" updated success", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getApplicationContext(), "Allow modify system SETTINGS ==> ON ", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Throwable throwable) {
            Log.e("setRingtone", "catch exception" + throwable.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            // A cancelled pick leaves everything unchanged.
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the picker returns the chosen row's URI in the intent data.
                Uri contact = data.getData();
                Cursor cursor = getContentResolver().query(contact, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY}, null, null, null);
                if (cursor == null) {
                    return;
                }
                try {
                    if (cursor.moveToFirst()) {
                        long contactId = cursor.getLong(1);
                        Uri uri = ContactsContract.Contacts.getLookupUri(contactId, cursor.getString(2));
                        if (uri != null) {
                            File localStorageDirectory = Environment.getExternalStorageDirectory();
                            File audioFile = new File(localStorageDirectory + "/" + this.saveFolder  + "/", fileName);
                            String stringPath = Uri.fromFile(audioFile).toString();
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, this.songTitle);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                            values.put(MediaStore.MediaColumns.SIZE, audioFile.length());
                            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, stringPath);

                            if(this.checkWriteSettingsPermission()) {
                                this.getContentResolver().update(uri, values, null, null);
                                Toast.makeText(getApplicationContext(), ringtoneLabel+" updated success", Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(getApplicationContext(), "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                            }

                            // Set whether or not the update ran, so onResume does not open the
                            // picker again for this contact action.
                            RingtoneUrls.contactSet = true;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Continues a click that had to ask for permissions: 101 covers the ringtone, notification and
     * alarm options, 106 the download, and 104 the contact ringtone. Each case rebuilds the same
     * saved-file path and either reuses the file or starts the matching download task.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        File localStorageDir;
        switch (requestCode) {
            // Call
            case 101:
                // Only the first result is checked. That is the single storage permission
                // requested with code 101.
                if (grantedResults.length <= 0 || grantedResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_LONG).show();
                } else {
                    localStorageDir = Environment.getExternalStorageDirectory();
                    File audioFile = new File(localStorageDir + "/" + this.saveFolder  + "/", fileName);
                    if (!audioFile.exists()) {
                        new DownloadAndSetTask().execute(audioUrl);
                    } else {
                        setRingtoneFromFile(audioFile);
                    }
                }
                return;
            // Download
            case 106:
                if (grantedResults.length <= 0 || grantedResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_LONG).show();
                } else {
                    localStorageDir = Environment.getExternalStorageDirectory();
                    File audioFile = new File(localStorageDir + "/" + this.saveFolder  + "/", fileName);
                    if (!audioFile.exists()) {
                        new DownloadTask().execute(audioUrl);
                    } else {
                        Toast.makeText(getApplicationContext(), "File downloaded", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            // Add Contacts
            case 104:
                // Several permissions may have been requested under 104, and only the first result
                // is inspected, so storage and contacts are checked again directly.
                if (grantedResults.length <= 0 || grantedResults[0] != PackageManager.PERMISSION_GRANTED || !hasReadStoragePermission() || !hasReadContactsPermission()) {
                    Toast.makeText(getApplicationContext(), "We could not update " + ringtoneLabel + " for you without permission", Toast.LENGTH_LONG).show();
                } else {
                    localStorageDir = Environment.getExternalStorageDirectory();
                    File audioFile = new File(localStorageDir + "/" + this.saveFolder + "/", fileName);
                    if (!audioFile.exists()) {
                        new DownloadAndSetTask().execute(audioUrl);
                    } else {
                        pickContact();
                    }
                }
                return;
            default:
                return;
        }
    }

    // After setting permission for WRITE SETTING system from the switch button
    // Allow user come back and start submitting ringtone
    public void onResume() {
        super.onResume();
        if (!RingtoneUrls.activityDestroyed) {
            File localStorageDir = Environment.getExternalStorageDirectory();
            File audioFile = new File(localStorageDir + "/" + this.saveFolder  + "/", fileName);
            if (Settings.System.canWrite(getApplicationContext()) && RingtoneUrls.settingsRequested) {
                RingtoneUrls.settingsRequested = false;
                if (!audioFile.exists()) {
                    new DownloadAndSetTask().execute(audioUrl);
                } else if (ringtoneType.equals("ContactRingtone") && !RingtoneUrls.contactSet) {
                    pickContact();
                } else {
                    setRingtoneFromFile(audioFile);
                }
            } else if (RingtoneUrls.settingsRequested) {
                checkWriteSettingsPermission();
            }
        }
    }

    /**
     * Each tick reads the duration and position in milliseconds, writes the position text,
     * converts the pair to a percent for the seek bar and reposts itself one second later. The
     * chain ends only through removeCallbacks, which must come before releasePlayer nulls
     * mediaPlayer.
     */
    private Runnable progressUpdater = new Runnable() { 

        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            currentTimeView.setText(timeHelper.formatTime(currentDuration));
            int progress = timeHelper.percentage(currentDuration,totalDuration);
            Log.d("NHV progess",""+progress);
            seekBar.setProgress(progress);
            progressHandler.postDelayed(this, 1000);

        }
    };


    /**
     * Starts a chain whose first tick is one second later; callers remove any existing chain first
     * so that only one runs.
     */
    public void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 1000);
    }

    /**
     * Back-icon exit: stops the refresh and the polling thread, pauses playback and finishes,
     * possibly after an interstitial. The player itself is released later in onDestroy.
     */
    public void stopAndExit() {
        progressHandler.removeCallbacks(this.progressUpdater);
        progressHandler.sendEmptyMessageDelayed(0, 0L);
        try {
            keepPolling = false;
            mediaPlayer.isPlaying();
            mediaPlayer.pause();
            finishWithAd();
        } catch (Exception e) {
            mediaPlayer.pause();
        }
    }

    /**
     * Downloads the audio into saveFolder and then, back on the main thread, applies it according
     * to ringtoneType. A non-null result string means failure, and nothing is set then.
     */
    private class DownloadAndSetTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... urls) {
            // Exactly one URL is passed, the audioUrl built in onCreate.
            String urlDownload = urls[0];
            Log.e("URL  ", urlDownload);
            try {
                File localStorageDir = Environment.getExternalStorageDirectory();
                // The folder must exist before the FileOutputStream below can create the file in
                // it.
                createFolder(saveFolder);
                URL url = new URL(urlDownload);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                File audioFile = new File(localStorageDir + "/" + saveFolder + "/", fileName);
                // The resolved target is checked before anything is written; a name that escapes
                // saveFolder closes the connection and ends in the error path.
                if (!isInsideFolder(audioFile, new File(localStorageDir + "/" + saveFolder))) {
                    connection.disconnect();
                    throw new IOException("Invalid file name");
                }
                InputStream is = connection.getInputStream();
                // Opening the stream creates the file or overwrites an earlier partial one.
                FileOutputStream outputStream = new FileOutputStream(audioFile);
                totalBytes = connection.getContentLength();
                Log.e("TotalSize  ", String.valueOf(totalBytes));
                byte[] buffer = new byte[1024];
                if (bytesDownloaded >= totalBytes) {
                    progressDialog.dismiss();
                }
                // Copies in 1 KB chunks until read() returns -1 at the end of the stream; the
                // counter grows by each chunk's size.
                while (true) {
                    int size = is.read(buffer);
                    if (size <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, size);
                    bytesDownloaded += size;

                }
                outputStream.flush();
                outputStream.close();
                is.close();
                // A null result tells onPostExecute that the file is complete.
                return null;
            } catch (Exception e) {
                return e.toString();
            }
        }

        protected void onPostExecute(String error) {
            // onPostExecute runs on the main thread after doInBackground returns. The success path
            // returns null; a failure returns its error, and nothing is set from the file.
            progressDialog.dismiss();
            if (error != null) {
                Toast.makeText(getApplicationContext(), "Download error", Toast.LENGTH_LONG).show();
                return;
            }
            File localStorageDir = Environment.getExternalStorageDirectory();
            File audioFile = new File(localStorageDir + "/" + saveFolder + "/", fileName);
            // Write settings are checked again because they may have been revoked while
            // downloading; if missing, the dialog appears and nothing is set.
            if (checkWriteSettingsPermission()) {
                if (ringtoneType.equals("ContactRingtone")) {
                    pickContact();
                } else {
                    setRingtoneFromFile(audioFile);
                }
            }
        }

        /**
         * Runs on the main thread before the download; the non-cancelable dialog keeps the user
         * from starting another action until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            bytesDownloaded = 0;
            progressDialog = new ProgressDialog(MediaPlayerActivity.this);
            progressDialog.setMessage("Standard " + ringtoneLabel + " updating");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The same download as DownloadAndSetTask, but it only tells the user the outcome. Here the
     * error toast is posted from the background thread through runOnUiThread.
     */
    private class DownloadTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... urls) {
            String urlDownload = urls[0];
            Log.e("URL  ", urlDownload);
            File localStorageDir = Environment.getExternalStorageDirectory();
            try {
                createFolder(saveFolder);
                URL url = new URL(urlDownload);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                // Same check against writing outside saveFolder as in the other task.
                File audioFile = new File(localStorageDir + "/" + saveFolder + "/", fileName);
                if (!isInsideFolder(audioFile, new File(localStorageDir + "/" + saveFolder))) {
                    connection.disconnect();
                    throw new IOException("Invalid file name");
                }
                InputStream is = connection.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(audioFile);
                totalBytes = connection.getContentLength();
                Log.e("TotalSize  ", String.valueOf(totalBytes));
                byte[] buffer = new byte[1024];
                if (bytesDownloaded >= totalBytes) {
                    progressDialog.dismiss();
                }
                while (true) {
                    int size = is.read(buffer);
                    if (size <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, size);
                    bytesDownloaded += size;

                }
                outputStream.flush();
                outputStream.close();
                is.close();
                return null;
            } catch (Exception e) {
                // Toasts must be shown from the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Download error", Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("Error: Download file  ", e.getMessage());
                return e.toString();
            }
        }

        /**
         * Runs on the main thread and always dismisses the dialog, for success or failure.
         */
        protected void onPostExecute(String error) {
            progressDialog.dismiss();
            // A failed download returns its error, and its error toast has already shown
            if (error != null) {
                return;
            }
            Toast.makeText(getApplicationContext(), "Download successful", Toast.LENGTH_LONG).show();
        }

        /**
         * Resets the byte counter and shows a non-cancelable dialog for the length of the
         * download.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            bytesDownloaded = 0;
            progressDialog = new ProgressDialog(MediaPlayerActivity.this);
            progressDialog.setMessage("File is downloading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
