/*
 * Exercises the list activity: feed loading per category, row playback with its play bar and seek
 * bar, download with permission, drawer actions, reset of default tones, back with the rating
 * dialog, and the offline and host-down cases. Each test opens the screen through open, which
 * launches it and waits until the adapter shows a given row count. Rows are read by asking the
 * adapter for a fresh view with getView, so clicks on those views run the adapter's own listeners
 * without any layout. The activity's mediaPlayer and progressDialog fields are read directly, and
 * timed behaviour is driven by advancing the main looper with idleFor.
 */
package colection.wallpaper.hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.database.DatabaseHelper;
import top.free.rightone.R;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    /**
     * Kept so a test can drive the lifecycle (pause, stop, destroy) of the launched activity.
     */
    private ActivityController<RighToneListPlayerActivity> controller;
    private RighToneListPlayerActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * Passing rows as 0 waits for an adapter that is set but empty; the non-null check still has
     * to pass first.
     */
    private void open(Intent extras, int rows) throws Exception {
        controller = TestHost.launch(extras);
        activity = controller.get();
        list = activity.findViewById(R.id.list);
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Builds a new row view for the position rather than finding one on screen, so it works even
     * though the ListView has not laid out.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks the row's container and waits until the activity's player reports playing, so callers
     * can assert on playback state right away.
     */
    private void tapRow(int position) throws Exception {
        row(position).findViewById(R.id.rlContainer).performClick();
        TestHost.waitUntil(() -> activity.mediaPlayer.isPlaying());
    }

    private Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private void pick(int itemId) {
        drawer().performIdentifierAction(itemId, 0);
        // Idling runs what the selection posted to the main thread before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void openingLoadsTopAndTrendsAndStoresEachToneOnce() throws Exception {
        open(null, 3);
        assertEquals("Top & Trends", title());
        assertEquals("Funny", drawer().findItem(R.id.nav_funny).getTitle().toString());
        assertTrue(drawer().findItem(R.id.nav_trends).isChecked());
        assertEquals("Morning Bell", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        // Opening a second time loads the same feed again, yet the database still holds three
        // tones, so already stored tones are not inserted twice.
        open(null, 3);
        assertEquals(3, new DatabaseHelper(activity).getAllAudios().size());
    }

    @Test
    public void aDrawerCategoryLoadsItsFeedAndClosesTheDrawer() throws Exception {
        open(null, 3);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Opening without animation puts the drawer fully open at once, so its closing after the
        // pick can be checked.
        drawerLayout.openDrawer(GravityCompat.START, false);
        pick(R.id.nav_funny);
        // A second on the looper lets the closing slide run; computeScroll then applies its last
        // frame so isDrawerOpen reports false.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll(); // the frame that ends the closing slide
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Funny", title());
        assertTrue(drawer().findItem(R.id.nav_funny).isChecked());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("Duck Call", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tappingARowPlaysItsToneAndTheBarFollows() throws Exception {
        open(null, 3);
        tapRow(0);
        // The source is the base URL, the category folder, "audio/" and the tone's file name.
        assertEquals(DataSource.toDataSource(RingtoneUrls.baseUrl + "trends/audio/bell.wav"),
                shadowOf(activity.mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_group_play).getVisibility());
        assertIcon(R.drawable.ic_pause_circle_filled);
        // A 0:02 maximum with 0:01 at progress 50 places the tone at about 2000 ms: 1000 / 2000
        // gives 50 percent.
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.txtMaxTime)).getText().toString());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.txtCurrentTime)).getText().toString());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
    }

    private void assertIcon(int drawable) {
        ImageView icon = activity.findViewById(R.id.icon_playing_status);
        // getCreatedFromResId compares the drawable resource the icon was set from, telling the
        // pause icon from the play icon.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playPauseButtonPausesAndResumesOnlyASelectedToneOnline() throws Exception {
        open(null, 3);
        View button = activity.findViewById(R.id.icon_playing_status);
        button.performClick();
        // With no tone selected the button shows this toast instead of playing.
        assertEquals("Please select ringtone!", ShadowToast.getTextOfLatestToast());
        tapRow(1);
        button.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertIcon(R.drawable.ic_play_circle_filled);
        button.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        // From here on each new source takes 1000 ms to prepare with 2000 ms length; row 2 is
        // clicked without waiting, so its player is still preparing when the button is pressed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 1000));
        row(2).findViewById(R.id.rlContainer).performClick();
        button.performClick();
        // A press while preparing leaves the player PREPARING; only after the looper runs the 1000
        // ms does playback start.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(activity.mediaPlayer).getState());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestHost.waitUntil(() -> activity.mediaPlayer.isPlaying());
        // Once offline, the button toasts instead of toggling playback even with a tone selected.
        TestHost.goOffline();
        button.performClick();
        assertEquals("Please check wify again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() throws Exception {
        open(null, 3);
        tapRow(0);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The listener methods are called directly around setProgress; with a 2000 ms tone,
        // progress 50 seeks to 1000 ms.
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1000, activity.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void downloadSavesTheSelectedToneOnceWithPermission() throws Exception {
        open(null, 3);
        View download = activity.findViewById(R.id.icon_download);
        download.performClick();
        assertEquals("Please select ringtone!", ShadowToast.getTextOfLatestToast());
        tapRow(0);
        download.performClick();
        // The first click with a tone selected asks for storage permission with request code 106
        // instead of saving.
        assertEquals(106, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestHost.grant(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        download.performClick();
        // The download lands in Ringtones under the tone's file name.
        File saved = new File(Environment.getExternalStorageDirectory(), "Ringtones/bell.wav");
        TestHost.waitUntil(() -> "Download successful".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(new File(TestHost.MEDIA, "trends/audio/bell.wav").toPath()),
                Files.readAllBytes(saved.toPath()));
        // With the file already present a second click toasts instead of downloading again.
        download.performClick();
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
        // With the media host stopped the download of row 1 fails; waiting for the progress dialog
        // to close ensures the error path has finished before the toast is checked.
        TestHost.stopMediaHost();
        tapRow(1);
        download.performClick();
        TestHost.waitUntil(() -> !activity.progressDialog.isShowing());
        assertEquals("Download error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsIconAndLikeButtonOpenThePlayerForTheTone() throws Exception {
        open(null, 3);
        // The like view on a row opens the player with the same extras as the settings icon does
        // for the selected tone.
        row(2).findViewById(R.id.like).performClick();
        TestHost.assertPlayerExtras(shadowOf(activity).getNextStartedActivity(), "t3", "beep.png", "Retro Beep", "trends", "beep.wav");
        tapRow(2);
        activity.findViewById(R.id.icon_setting).performClick();
        TestHost.assertPlayerExtras(shadowOf(activity).getNextStartedActivity(), "t3", "beep.png", "Retro Beep", "trends", "beep.wav");
    }

    @Test
    public void drawerLikedRateAndShareOpenTheirScreens() throws Exception {
        open(null, 3);
        pick(R.id.nav_liked);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pick(R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("https://play.google.com/store/apps/details"));
        pick(R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("I love this app"));
    }

    @Test
    public void resetDefaultSetsDefaultMp3AsRingtoneNotificationAndAlarm() throws Exception {
        open(null, 3);
        // The store must be registered and default.mp3 must exist in Ringtones before the reset
        // entry is picked.
        TestHost.DeviceStore.register();
        File tone = new File(Environment.getExternalStorageDirectory(), "Ringtones/default.mp3");
        tone.getParentFile().mkdirs();
        Files.copy(new File(TestHost.MEDIA, "trends/audio/bell.wav").toPath(), tone.toPath());
        pick(R.id.nav_reset_default);
        assertEquals("Reset is success", ShadowToast.getTextOfLatestToast());
        // The ringtone default resolves to a row whose _data is the file's path, and notification
        // and alarm point to that same URI.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertEquals(tone.getAbsolutePath(), TestHost.DeviceStore.valueOf(ringtone, "_data"));
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void searchInTheActionBarOpensSearch() throws Exception {
        open(null, 3);
        shadowOf(activity).clickMenuItem(R.id.action_menu_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backPausesAndTheRatingDialogExits() throws Exception {
        open(null, 3);
        tapRow(0);
        MediaPlayer player = activity.mediaPlayer;
        // Tearing down the activity releases its player to END; the idle second lets delayed posts
        // run before the next launch.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        open(null, 3);
        tapRow(0);
        // Back pauses playback and shows a rating dialog; its neutral button finishes the
        // activity.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.mediaPlayer.isPlaying());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheNoInternetDialog() throws Exception {
        // Going offline before the launch makes the screen show its no-internet dialog instead of
        // a list.
        TestHost.goOffline();
        activity = TestHost.launch(null).get();
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Internet is not avalible", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void withTheMediaHostStoppedTheListOpensEmpty() throws Exception {
        // With the host stopped the feed loads zero rows while the title still shows the default
        // category.
        TestHost.stopMediaHost();
        open(null, 0);
        assertEquals("Top & Trends", title());
    }

    @Test
    public void theBrandExtraOpensThatCategory() throws Exception {
        // The same bundle is reused; an empty brand falls back to Top & Trends and its three rows.
        Bundle brand = new Bundle();
        brand.putString("brand", "Funny");
        open(new Intent().putExtras(brand), 2);
        assertEquals("Funny", title());
        assertTrue(drawer().findItem(R.id.nav_funny).isChecked());
        brand.putString("brand", "");
        open(new Intent().putExtras(brand), 3);
        assertEquals("Top & Trends", title());
    }
}
