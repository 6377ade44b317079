/*
 * Robolectric tests of the custom advertisement the main screen loads from Firebase and shows over
 * itself. ads writes a temp JSON file with the given number of children, each with an order, image
 * and package, and passes it to useFirebaseData; tapAd starts the screen, waits for the ad, taps
 * its image and checks the page opened. Shared preferences hold the last shown ad and its show
 * time, which decide whether an ad appears and which one.
 */
package com.zentetec.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.app.AppConfig2;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The custom ad from Firebase over the main screen. */
public class CustomAdTest extends AppTestBase {
    /**
     * One child's format: the same index fills the key, order, image file and package, so child i
     * has order i and package app i.
     */
    private static final String AD = "'a%d':{'order':%d,'img_url':'file:///ad%d.png','app_package_name':'com.zentetec.app%d'}";

    private static void ads(int count) throws Exception {
        StringBuilder json = new StringBuilder("{'advertisement':{'musicplayer':{");
        for (int i = 1; i <= count; i++) {
            // A comma goes before every child but the first; for a count of 2 this writes children
            // a1 and a2 with orders 1 and 2.
            json.append(i > 1 ? "," : "").append(String.format(AD, i, i, i, i));
        }
        File data = File.createTempFile("firebase", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), json.append("}}}").toString().replace('\'', '"').getBytes());
        useFirebaseData(data.getPath());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the main screen, waits for the ad, taps it and checks the page it opens. */
    private DownloaderMainActivity tapAd(String expectedPage) {
        DownloaderMainActivity main = startMain();
        waitFor("the custom ad", () -> shown(main.relativeLayoutContainerCustomAdvertisement));
        main.imageViewCustomAdvertisement.performClick();
        // The store page is looked up on the application's shadow, where this started activity is
        // recorded.
        assertEquals(expectedPage, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        return main;
    }

    @Test
    public void adOpensItsStorePageClosesAndIsNotShownAgainWithin24Hours() throws Exception {
        ads(1);
        DownloaderMainActivity main = tapAd("market://details?id=com.zentetec.app1");
        main.imageButtonCloseAdvertisement.performClick();
        assertFalse(shown(main.relativeLayoutContainerCustomAdvertisement));

        // Clearing shownAdKeys drops this run's in-memory record, so only the stored 24-hour rule
        // can keep the ad hidden on the second start.
        AppConfig2.shownAdKeys.clear();
        DownloaderMainActivity again = startMain();
        // Background work and then the looper are drained, so the hidden state is checked after
        // loading has finished rather than before it began.
        backgroundDone();
        idle();
        assertFalse(shown(again.relativeLayoutContainerCustomAdvertisement));
    }

    /** The next ad is the child whose own order follows the last shown one; after the last, the first again. */
    @Test
    public void adsRotateByEachChildsOwnOrder() throws Exception {
        ads(2);
        // Order 1 is marked as last shown, so the next ad must be the child with order 2.
        prefs().edit().putString("last_showed_custom_advertisement", "{\"order\":1}").commit();
        tapAd("market://details?id=com.zentetec.app2");
        // The last show is moved 25 hours back so another ad may appear; after order 2, the
        // highest, the rotation wraps to order 1.
        prefs().edit().putLong("custom_advertisement_last_show_date", System.currentTimeMillis() - 25 * 3600000L).commit();
        tapAd("market://details?id=com.zentetec.app1");
    }
}
