/*
 * Each test's setup points Java's proxy properties at one MusicSitesServer that all tests share.
 * It also picks the data file, fixes the media length, grants storage and overlay permission, and
 * empties the app's static state so that nothing leaks between tests. Activities are opened
 * through start(), which keeps their controllers so that @After can tear down the ones still
 * alive. The idle helpers and waitFor advance the main looper, while backgroundDone waits on the
 * AsyncTask executor without advancing it.
 */
package com.zentetec.musicplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.data.AppSettingDao;
import com.zentetec.musicplayer.fragments.OurAppsFragment;
import com.zentetec.musicplayer.services.Mp3MultiDownloadService;
import com.zentetec.musicplayer.services.MusicService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import musicsites.MusicSitesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

/**
 * Does the host's part for every test: the music-sites stand-in as the HTTP(S) proxy, the Firebase
 * stand-in's data file, media info for the player, the permissions a user grants, and clean app
 * statics; activities a test starts are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The server is static, so the one started by the first test serves every later test in the
     * same JVM.
     */
    protected static MusicSitesServer sites;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        // The server starts only once, so the proxy port set below stays valid for all later
        // tests.
        if (sites == null) {
            sites = new MusicSitesServer(new File("stubs/musicsites/songs.txt"));
            String port = String.valueOf(sites.start());
            for (String scheme : new String[] {"http", "https"}) {
                // The http.proxyHost and https.proxyHost system properties send the app's URL
                // connections to the local server.
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
        }
        // A test can switch the server into failing mode, so each test starts with it working
        // again.
        sites.setFailing(false);
        // A test may call useFirebaseData with another file, so the default file is restored every
        // time.
        useFirebaseData("stubs/firebase-data.json");
        // Every source reports a 60000 ms length and a preparation delay of 0, so prepareAsync
        // finishes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This makes Settings.canDrawOverlays report true.
        ShadowSettings.setCanDrawOverlays(true);
        Mp3MultiDownloadService.downloadList.clear();
        OurAppsFragment.ourAppsList.clear();
        AppSettingDao.cache.clear();
        AppConfig2.shownAdKeys.clear();
        AppConfig2.languageCode = null;
        // Static fields outlive a single test, so these go back to their starting values, with
        // currentGuid as "" rather than null.
        MusicService.currentGuid = "";
        MusicService.isPlaying = false;
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            // The check skips activities that the test already destroyed itself.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Idling here runs whatever the teardown posted before the next test begins.
        idle();
    }

    protected static void useFirebaseData(String path) {
        System.setProperty("firebase.data", path);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the test gets it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The main screen as the splash screen starts it. */
    protected DownloaderMainActivity startMain() {
        return start(DownloaderMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, without running the main looper, until the AsyncTasks queued so far have done their background part. */
    protected static void backgroundDone() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs one task at a time in order, so this marker runs only after each
        // task queued earlier has finished its background part. Their onPostExecute calls stay
        // queued on the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        while (!done.get()) {
            Thread.sleep(20);
        }
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 20 seconds; after that the test fails and the message names the condition.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass runs the main looper so that posted results land, then sleeps 20 ms to
            // give worker threads time to run.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static boolean shown(View view) {
        // INVISIBLE and GONE both give false, and the parents' visibility is not checked.
        return view.getVisibility() == View.VISIBLE;
    }
}
