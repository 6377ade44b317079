/*
 * Robolectric tests of the ban check the main screen runs at start. The status comes either from
 * Firebase data that a test writes to a temp JSON file and passes to useFirebaseData, or from a
 * stored copy and last-check time in the default shared preferences. bannedScreenOpened is the
 * shared assertion: the main screen finishes and its next started activity is BannedErrorActivity
 * carrying the new package name.
 */
package com.zentetec.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.app.AppConfig2;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The ban check at the start of the main screen. */
public class BanCheckTest extends AppTestBase {
    /**
     * Written with single quotes for readability; every use swaps them for double quotes before it
     * is stored or written as JSON.
     */
    private static final String BANNED = "{'is_banned':'yes','banned_date':'2024-05-01','new_app_package_name':'com.zentetec.newplayer'}";
    /**
     * One hour in milliseconds, used to put the last check 23 or 25 hours back.
     */
    private static final long HOUR = 3600000;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent bannedScreenOpened(DownloaderMainActivity main) {
        // The main screen closes only once the check has decided, so the started intent is read
        // after that.
        waitFor("the main screen to close", main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BannedErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.zentetec.newplayer", next.getStringExtra("new_app_package_name"));
        return next;
    }

    @Test
    public void bannedStatusOpensTheBannedScreenWhoseButtonOpensTheNewApp() throws Exception {
        File data = File.createTempFile("firebase", ".json");
        data.deleteOnExit();
        // The status sits under banned_status, then musicplayer, then the configured key, the path
        // the app reads.
        Files.write(data.toPath(), ("{'banned_status':{'musicplayer':{'" + AppConfig2.bannedStatusKey + "':" + BANNED + "}}}").replace('\'', '"').getBytes());
        useFirebaseData(data.getPath());
        // BannedErrorActivity is started with the exact intent the main screen sent, so its extras
        // feed the install button.
        BannedErrorActivity banned = start(BannedErrorActivity.class, bannedScreenOpened(startMain()));
        banned.btnInstallNewApp.performClick();
        // The button opens the store page of the package named in the extra.
        assertEquals("market://details?id=com.zentetec.newplayer", shadowOf(banned).getNextStartedActivity().getDataString());
    }

    /** Within 24 h of the last check the stored status decides (Firebase says not banned); later Firebase is read again. */
    @Test
    public void storedStatusIsUsedWithin24HoursOfTheLastCheck() throws Exception {
        long now = System.currentTimeMillis();
        // 23 hours back is inside the 24-hour window, so the stored banned copy decides even
        // though Firebase would say not banned.
        prefs().edit().putString("banned_status_data", BANNED.replace('\'', '"'))
                .putLong("banned_status_last_check_date", now - 23 * HOUR).commit();
        bannedScreenOpened(startMain());

        // At 25 hours back the stored copy is stale, so Firebase is read again; that read is seen
        // finishing when the check time moves to now or later.
        prefs().edit().putLong("banned_status_last_check_date", now - 25 * HOUR).commit();
        DownloaderMainActivity main = startMain();
        waitFor("a new check", () -> prefs().getLong("banned_status_last_check_date", 0) >= now);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The fresh result has replaced the stored banned copy.
        assertEquals("no", new JSONObject(prefs().getString("banned_status_data", "")).getString("is_banned"));
    }
}
