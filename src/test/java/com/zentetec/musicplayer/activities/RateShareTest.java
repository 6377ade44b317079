/*
 * Robolectric tests of the rate and share items in the main screen's menu. rateDialogButton clicks
 * the rate item and returns one button of the newest dialog, and each test then reads the activity
 * intent Robolectric recorded. The fallback test registers a browser only for the web page and
 * turns on activity checking, so an intent nothing resolves fails and the web page is used
 * instead.
 */
package com.zentetec.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

/** The main screen's rate and share menu items. */
public class RateShareTest extends AppTestBase {
    /**
     * The store page's web address, expected both as the browser fallback and as the shared text.
     */
    static final String PAGE = "https://play.google.com/store/apps/details?id=com.zentetec.musicplayer";

    private Button rateDialogButton(DownloaderMainActivity main, int which) {
        shadowOf(main).clickMenuItem(R.id.actionRateApp);
        // Each call opens a new dialog, so the latest dialog is the one just shown by this click.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /** Rate, Rate Now: the app's store page opens. */
    @Test
    public void rateNowOpensTheStorePage() {
        DownloaderMainActivity main = startMain();
        Button rate = rateDialogButton(main, DialogInterface.BUTTON_POSITIVE);
        // Checking the label catches a swap of the positive and negative buttons.
        assertEquals("Rate Now", rate.getText().toString());
        rate.performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zentetec.musicplayer", store.getDataString());
    }

    /** Without a store app the page opens in the browser; "remind me later" opens nothing. */
    @Test
    public void rateFallsBackToTheBrowserAndLaterOpensNothing() {
        DownloaderMainActivity main = startMain();
        // The negative button is "remind me later"; after it no activity may have been started.
        rateDialogButton(main, DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Only the web address gets a handler; the market address still resolves to nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), ShadowResolveInfo.newResolveInfo("Browser", "com.browser", "com.browser.Main"));
        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // attempt fails and the rate action must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rateDialogButton(main, DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PAGE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Share: a chooser around ACTION_SEND with the store link. */
    @Test
    public void shareSendsTheStoreLink() {
        DownloaderMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.actionShareApp);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
