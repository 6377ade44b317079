/*
 * Robolectric tests of the main screen's interstitial ad loading cover and of its start-up checks
 * for storage permission, overlay permission and network. Each test starts the activity, then
 * advances the looper clock, switches tabs or presses dialog buttons, and reads the cover's
 * visibility and the intents, toasts and dialogs Robolectric recorded. The ad counters and
 * last-shown date live in static fields of AppConfig2 and are shared by every test, so they are
 * reset before each one.
 */
package com.zentetec.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.AppConfig2;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Interstitial ads and the permission and network checks of the main screen. */
public class AdsAndPermissionsTest extends AppTestBase {

    @Before
    public void resetAdCounters() {
        // These static counters outlive a single test, so a previous test's ad checks or clicks
        // would otherwise change when the next ad is due.
        AppConfig2.adCheckCount = 0;
        AppConfig2.lastAdCheckCount = 0;
        AppConfig2.clickCount = 0;
        AppConfig2.lastAdClickCount = 0;
        // The last ad counts as shown just now; tabSwitchAdWaitsForTheCheckGap moves this back to
        // the epoch when it needs an old one.
        AppConfig2.lastAdShownDate = new Date();
    }

    @Test
    public void startInterstitialFallsBackToAdmobAndHidesItsLoadingCover() {
        DownloaderMainActivity main = startMain();
        // Right after start the loading cover is visible; once adDisplayDelay of looper time has
        // passed it must be hidden again.
        assertTrue(shown(main.relativeLayoutContainerAdvertisementLoading));
        idleFor(AppConfig2.adDisplayDelay);
        assertFalse(shown(main.relativeLayoutContainerAdvertisementLoading));
    }

    /** A tab switch long after the last ad still waits until minAdClickGap ad checks have passed. */
    @Test
    public void tabSwitchAdWaitsForTheCheckGap() {
        DownloaderMainActivity main = startMain();
        idleFor(AppConfig2.adDisplayDelay);
        // Date(0) puts the last ad far in the past, so only the check-count gap can still hold the
        // next ad back.
        AppConfig2.lastAdShownDate = new Date(0);
        for (int i = 1; i <= AppConfig2.minAdClickGap; i++) {
            assertFalse(shown(main.relativeLayoutContainerAdvertisementLoading));
            // Consecutive values of i % 3 always differ, so each pass selects a different tab than
            // the pass before; with a gap of 3 the loop selects tabs 1, 2 and 0.
            main.tabs.getTabAt(i % 3).select();
            idleFor(500);
        }
        // The check inside the loop runs before each switch, so the cover first appears only after
        // the minAdClickGap-th switch.
        assertTrue(shown(main.relativeLayoutContainerAdvertisementLoading));
    }

    @Test
    public void missingPermissionsAndNetworkAreReportedAndNoAdIsShown() {
        // Storage is denied, overlay drawing is refused and the active network is cleared before
        // the activity starts, so its start-up checks find all three missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DownloaderMainActivity main = startMain();
        // In this state the loading cover stays hidden.
        assertFalse(shown(main.relativeLayoutContainerAdvertisementLoading));

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The result below must be sent back with this same request code, 102.
        assertEquals(102, request.requestCode);
        // Robolectric records the permission request as a started activity with this action;
        // taking it off the queue here lets the settings intent be read at the end.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        main.onRequestPermissionsResult(102, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result is reported with a toast, not a dialog.
        assertEquals(main.getString(R.string.text_write_storage_permissions_not_granted), ShadowToast.getTextOfLatestToast());

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Exactly two dialogs are shown, overlay permission first and the internet notice second;
        // the indexes below depend on this order.
        assertEquals(2, dialogs.size());
        assertEquals(main.getString(R.string.text_draw_over_permissions_message), ((TextView) dialogs.get(0).findViewById(android.R.id.message)).getText().toString());
        assertEquals(main.getString(R.string.text_internet_connection_is_required), ((TextView) dialogs.get(1).findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the overlay dialog opens the system overlay-permission settings.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
    }
}
