package colection.wallpaper.hd;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test support: the media host stand-in (python3's static file server over stubs/media-host, on the
 * port the build reserved and that rightone.baseUrl names), the app's launch, and waiting for its
 * background work.
 */
final class TestHost {
    static final File MEDIA = new File("stubs/media-host");
    /**
     * Static, so one server process is reused by every test in the JVM until stopMediaHost ends
     * it.
     */
    private static Process server;

    static void startMediaHost() throws Exception {
        // Repeated resets find the process alive and do not start a second server on the same
        // port.
        if (server != null && server.isAlive()) {
            return;
        }
        // The port comes only from the media.port system property, and it must be set for the
        // command and the socket below to work.
        String port = System.getProperty("media.port");
        server = new ProcessBuilder("python3", "-m", "http.server", port, "--bind", "127.0.0.1",
                "--directory", MEDIA.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The hook ends the server when the JVM exits, even if stopMediaHost is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // The loop polls up to 100 times with 100 ms pauses, about 10 s in all. A successful
        // connect means the server is listening, and try-with-resources closes the probe socket.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the media host did not start");
    }

    static void stopMediaHost() throws Exception {
        // This needs an earlier startMediaHost, since server is null before that. Once the process
        // has ended, isAlive is false and the next start launches a new one.
        server.destroy();
        server.waitFor();
    }

    /** Starts the media host, forgets what earlier screens left in RingtoneUrls and plays any tone for 2 s. */
    static void reset() throws Exception {
        startMediaHost();
        RingtoneUrls.activityDestroyed = false;
        RingtoneUrls.settingsRequested = false;
        RingtoneUrls.contactSet = false;
        // Each data source reports a 2000 ms duration with no preparation delay, so playback ends
        // after 2 s of simulated time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The launcher activity, created from the launch intent the way the system starts the app. */
    static ActivityController<RighToneListPlayerActivity> launch(Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With null extras, the plain launch intent is used.
        if (extras != null) {
            launch.putExtras(extras);
        }
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(RighToneListPlayerActivity.class, launch).setup();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with 20 ms sleeps give the ten-second limit, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // idle runs the tasks queued on the main looper, such as results posted back by
            // background work, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The pause lets background threads move forward between checks.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The user's switch for this app in the system's write-settings screen. */
    static void allowWriteSettings(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        // The mode is keyed by this process's uid and the package name, and a denial is recorded
        // as MODE_ERRORED.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The intent must target MediaPlayerActivity and carry each given extra, and its type extra
     * must be "ringtone".
     */
    static void assertPlayerExtras(Intent intent, String id, String thumbnail, String title, String author, String linkAudio) {
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(thumbnail, intent.getStringExtra("thumbnail"));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals("ringtone", intent.getStringExtra("type"));
        assertEquals(author, intent.getStringExtra("author"));
        assertEquals(linkAudio, intent.getStringExtra("linkAudio"));
    }

    /**
     * The phone's media store and contacts, as small as the app's jobs need: one SQLite table
     * whose rows are addressed by the last segment of their URI.
     */
    public static class DeviceStore extends ContentProvider {
        /**
         * Static and shared by every provider instance. Each onCreate replaces it with a fresh
         * empty database.
         */
        private static SQLiteDatabase rows;

        /**
         * Each registration creates a provider and runs its onCreate. After the second one, both
         * authorities read and write the same new table.
         */
        static void register() {
            Robolectric.setupContentProvider(DeviceStore.class, "media");
            Robolectric.setupContentProvider(DeviceStore.class, "com.android.contacts");
        }

        /**
         * The row is found by the URI's last segment as _id, so a URI ending in /5 reads row 5;
         * the result is null when no such row exists.
         */
        static String valueOf(Uri uri, String column) {
            try (Cursor cursor = rows.query("rows", new String[]{column}, "_id = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        @Override
        public boolean onCreate() {
            rows = SQLiteDatabase.create(null);
            // One table holds both the media columns and the contacts columns, so either authority
            // can store its fields.
            rows.execSQL("CREATE TABLE rows(_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT,"
                    + " mime_type TEXT, _size INTEGER, artist TEXT, is_ringtone INTEGER, is_notification INTEGER,"
                    + " is_alarm INTEGER, is_music INTEGER, data1 TEXT, lookup TEXT, custom_ringtone TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so only the selection narrows the rows.
            return rows.query("rows", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same type.
            return "audio/mp3";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI, so inserting row 3 returns that URI
            // ending in /3.
            return ContentUris.withAppendedId(uri, rows.insert("rows", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return rows.delete("rows", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The selection and its arguments are ignored, and only the row named by the URI's
            // last segment changes.
            return rows.update("rows", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }
    }
}
