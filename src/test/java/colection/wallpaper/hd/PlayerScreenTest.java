/*
 * Tests the player screen opened the same way the list screen opens it: the list is launched, the
 * first row's like view is clicked and MediaPlayerActivity is built from the intent that click
 * recorded. Tests cover preparation, play and pause, set-as for each default sound type, the
 * contact ringtone, storage permission requests, the write-settings detour, the favourite toggle,
 * seeking and teardown. The store registered in setUp backs the media and contact rows these paths
 * write. The player is read by field name through reflection, and assertOnlyDefault checks that
 * exactly one sound type points at the saved file.
 */
package colection.wallpaper.hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.database.DatabaseHelper;
import app.model.AudioItem;
import top.free.rightone.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * The three default types, in the same order as the layouts and labels of the set-as test.
     */
    private static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    /**
     * Where set-as and download store the first tone, Ringtones/bell.wav.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Ringtones/bell.wav");
    private ActivityController<MediaPlayerActivity> controller;
    private MediaPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.DeviceStore.register();
    }

    /** Opens the player the way the list screen does for its first tone, the like button. */
    private void open() throws Exception {
        RighToneListPlayerActivity list = TestHost.launch(null).get();
        ListView listView = list.findViewById(R.id.list);
        TestHost.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        // Row 0 is Morning Bell, id t1, category trends, file bell.wav.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.like).performClick();
        controller = Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private MediaPlayer player() {
        // Reads the field named mediaPlayer by reflection, so renaming that field breaks every
        // test that plays.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, so the caller sees its result.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * For each type, only `type` must resolve to the saved file's path through its _data column;
     * the other two defaults must be null, which holds only if the caller cleared them first.
     */
    private void assertOnlyDefault(int type) {
        for (int each : TYPES) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, each);
            if (each == type) {
                assertEquals(saved.getAbsolutePath(), TestHost.DeviceStore.valueOf(uri, "_data"));
            } else {
                assertNull(uri);
            }
        }
    }

    @Test
    public void openingPreparesTheToneAndShowsItsTitleTimeAndLike() throws Exception {
        // The tone is liked before the screen opens, so it must read FAVORITED at creation.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertLikedAudio(
                new AudioItem("t1", "bell.png", "Morning Bell", "trends", "bell.wav", "ringtone"));
        open();
        assertEquals("Morning Bell", text(R.id.txtSongName));
        assertEquals(DataSource.toDataSource(RingtoneUrls.baseUrl + "trends/audio/bell.wav"), shadowOf(player()).getDataSource());
        // Idling completes preparation so the maximum time can show 0:02.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("0:02", text(R.id.txtMaxTime));
        assertEquals("FAVORITED", text(R.id.text_favorite));
    }

    @Test
    public void playPausePlaysWhenPreparedWaitsWhenNotAndNeedsANetwork() throws Exception {
        // Preparation takes 1500 ms, so the first click arrives while preparing and does not play;
        // playback starts once the looper passes that delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 1500));
        open();
        click(R.id.icon_playing_status);
        assertFalse(player().isPlaying());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TestHost.waitUntil(() -> player().isPlaying());
        click(R.id.icon_playing_status);
        assertFalse(player().isPlaying());
        click(R.id.icon_playing_status);
        assertTrue(player().isPlaying());
        TestHost.goOffline();
        click(R.id.icon_playing_status);
        assertEquals("Please check wify again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarmSetsOnlyThatDefault() throws Exception {
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        int[] layouts = {R.id.layout_set_call, R.id.layout_set_notification, R.id.layout_set_alarm};
        String[] labels = {"Ringtone", "Notification", "Alarm"};
        for (int i = 0; i < TYPES.length; i++) {
            for (int type : TYPES) {
                // All three defaults are cleared before each pass so assertOnlyDefault sees only
                // this pass's write.
                RingtoneManager.setActualDefaultRingtoneUri(activity, type, null);
            }
            click(layouts[i]);
            // Waits for both the file and a toast ending in "updated success", since the download
            // and the set run after the click returns.
            TestHost.waitUntil(() -> saved.exists() && ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().endsWith("updated success"));
            assertEquals(labels[i] + " updated success", ShadowToast.getTextOfLatestToast());
            assertOnlyDefault(TYPES[i]);
            // Clearing toasts keeps the next pass from matching this pass's message.
            ShadowToast.reset();
        }
    }

    @Test
    public void setAsRingtoneAsksForStorageAndTheAnswerContinues() throws Exception {
        open();
        click(R.id.layout_set_call);
        // Set-as-ringtone asks with code 101; the result is then fed back by hand with grant code
        // 0, which is PERMISSION_GRANTED.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        TestHost.waitUntil(() -> "Ringtone updated success".equals(ShadowToast.getTextOfLatestToast()));
        assertOnlyDefault(RingtoneManager.TYPE_RINGTONE);
        // The file is deleted and the default cleared so the next click must download again; with
        // the host stopped that fails and the default stays null.
        saved.delete();
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, null);
        TestHost.stopMediaHost();
        click(R.id.layout_set_call);
        TestHost.waitUntil(() -> "Download error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void setAsAlarmWithoutWriteSettingsGoesToSettingsAndContinuesOnReturn() throws Exception {
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without write-settings access the click shows a dialog; its positive button starts the
        // system settings screen, recorded on the application rather than the activity.
        TestHost.allowWriteSettings(false);
        open();
        click(R.id.layout_set_alarm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Allow access"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        TestHost.allowWriteSettings(true);
        // After access is granted, resuming carries out the alarm set once; a second resume shows
        // no toast, so the pending action does not run again.
        controller.pause().resume();
        TestHost.waitUntil(() -> "Alarm updated success".equals(ShadowToast.getTextOfLatestToast()));
        assertOnlyDefault(RingtoneManager.TYPE_ALARM);
        ShadowToast.reset();
        controller.pause().resume();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void setAsContactRingtoneAsksDownloadsPicksAndSetsTheContact() throws Exception {
        ContentValues contact = new ContentValues();
        // A contacts data row with a number and lookup key; its inserted URI is returned as the
        // pick result.
        contact.put("data1", "555 0100");
        contact.put("lookup", "anna");
        Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contact);
        open();
        click(R.id.layout_set_contact);
        // Contact ringtone asks with code 104; new int[length] is all zeros, meaning every
        // permission granted.
        assertEquals(104, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        TestHost.grant(requested);
        activity.onRequestPermissionsResult(104, requested, new int[requested.length]);
        Intent[] pick = new Intent[1];
        // Polls the started-for-result intents and keeps the first ACTION_PICK one, skipping any
        // other start.
        TestHost.waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            pick[0] = next != null && Intent.ACTION_PICK.equals(next.intent.getAction()) ? next.intent : pick[0];
            return pick[0] != null;
        });
        shadowOf(activity).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(picked));
        // The contact's custom_ringtone ends up as the saved file's file URI string.
        assertEquals(Uri.fromFile(saved).toString(), TestHost.DeviceStore.valueOf(picked, "custom_ringtone"));
    }

    @Test
    public void downloadSavesTheToneOnceAfterAskingForStorage() throws Exception {
        open();
        click(R.id.layout_download);
        // Download asks with code 106 before writing anything.
        assertEquals(106, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(106, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        TestHost.waitUntil(() -> "Download successful".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(new File(TestHost.MEDIA, "trends/audio/bell.wav").toPath()),
                Files.readAllBytes(saved.toPath()));
        // With the file present, a second click toasts instead of downloading.
        click(R.id.layout_download);
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteTogglesTheToneInLikeaudio() throws Exception {
        open();
        DatabaseHelper db = new DatabaseHelper(activity);
        click(R.id.layout_favorite);
        // One click inserts one liked row for t1 with its thumbnail; a second click deletes it and
        // the label goes back to FAVORITE.
        assertEquals(1, db.getLikedAudioCount("t1", "ringtone"));
        assertEquals("bell.png", db.getLikedAudios().get(0).getThumbnail());
        assertEquals("FAVORITED", text(R.id.text_favorite));
        click(R.id.layout_favorite);
        assertEquals(0, db.getLikedAudioCount("t1", "ringtone"));
        assertEquals("FAVORITE", text(R.id.text_favorite));
    }

    @Test
    public void seekingMovesPlayback() throws Exception {
        // A 10000 ms tone with no preparation delay; after two seconds of play the bar has moved,
        // and progress 50 then seeks to 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        open();
        shadowOf(activity.getMainLooper()).idle();
        click(R.id.icon_playing_status);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertTrue(seekBar.getProgress() > 0);
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(5000, player().getCurrentPosition());
    }

    @Test
    public void backIconAndBackKeyStopReleaseAndClose() throws Exception {
        open();
        MediaPlayer player = player();
        // The back icon finishes the activity; destroy leaves the player in END, and the three
        // idle seconds drain delayed posts before the next open.
        click(R.id.icon_back);
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));

        open();
        player = player();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key alone already releases the player to END, before destroy is called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
        controller.destroy();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));

        open();
        // A plain lifecycle teardown with no back action must run through without error.
        controller.pause().stop().destroy();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
