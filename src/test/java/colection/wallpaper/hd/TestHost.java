package colection.wallpaper.hd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
    private static Process server;

    static void startMediaHost() throws Exception {
        if (server != null && server.isAlive()) {
            return;
        }
        String port = System.getProperty("media.port");
        server = new ProcessBuilder("python3", "-m", "http.server", port, "--bind", "127.0.0.1",
                "--directory", MEDIA.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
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
        server.destroy();
        server.waitFor();
    }

    /** Starts the media host, forgets what earlier screens left in RingtoneUrls and plays any tone for 2 s. */
    static void reset() throws Exception {
        startMediaHost();
        RingtoneUrls.activityDestroyed = false;
        RingtoneUrls.settingsRequested = false;
        RingtoneUrls.contactSet = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The launcher activity, created from the launch intent the way the system starts the app. */
    static ActivityController<RighToneListPlayerActivity> launch(Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        return Robolectric.buildActivity(RighToneListPlayerActivity.class, launch).setup();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
