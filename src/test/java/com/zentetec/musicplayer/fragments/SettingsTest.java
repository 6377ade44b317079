/*
 * Tests the settings screen by driving SettingsFragment's list rows as a user would: row 0 for
 * language, row 1 for the download folder and row 3 for about. open() keeps the started
 * AppPreferenceActivity in settings, which row() and tap() read, so open() must run first. Results
 * are read afterwards from Robolectric shadows (the next started activity, the latest dialog and
 * toast) and from AppConfig2's static values.
 */
package com.zentetec.musicplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.AppPreferenceActivity;
import com.zentetec.musicplayer.activities.BasicLayoutsActivity;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.app.AppConfig2;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: about, download folder and language. */
public class SettingsTest extends AppTestBase {
    AppPreferenceActivity settings;

    private void open(Intent intent) {
        settings = start(AppPreferenceActivity.class, intent);
    }

    private void open() {
        open(new Intent(RuntimeEnvironment.getApplication(), AppPreferenceActivity.class));
    }

    private ViewGroup row(int position) {
        SettingsFragment f = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.preferenceFrameLayout);
        // getChildAt counts laid-out children, so positions are on-screen ones; the settings list
        // is short enough for them to match list positions.
        return (ViewGroup) f.getListView().getChildAt(position);
    }

    private void tap(int position) {
        row(position).performClick();
        // Runs work posted to the main looper, so the dialog or activity the click leads to exists
        // before the test looks for it.
        idle();
    }

    /** Menu, Settings, About: the about screen shows the version; the up arrow closes both screens. */
    @Test
    public void aboutShowsTheAppVersion() {
        DownloaderMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.actionSettings);
        // The main screen's menu only records the intent; start() turns it into a live settings
        // activity.
        open(shadowOf(main).getNextStartedActivity());
        tap(3);
        BasicLayoutsActivity about = start(BasicLayoutsActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("About", about.getSupportActionBar().getTitle());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtViewAboutVersion)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        // Both screens get the up arrow. Each must finish itself for the final check to pass.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing() && settings.isFinishing());
    }

    /** Opens the folder chooser, taps the folder "Rock", runs before, then presses select. */
    private String chooseRock(Runnable before) {
        open();
        // Made under the current download folder before the chooser opens, so the chooser lists it
        // as its first entry.
        File rock = new File(AppConfig2.getDownloadFolder(), "Rock");
        rock.mkdirs();
        tap(1);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Child 1 of the chooser's content view is taken to be its folder list.
        ListView folders = (ListView) ((ViewGroup) shadowOf(chooser).getView()).getChildAt(1);
        assertEquals("Rock", ((TextView) folders.getChildAt(0)).getText().toString());
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        // Runs between choosing the folder and pressing select, giving a test the chance to change
        // the folder in that gap.
        before.run();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return rock.getAbsolutePath();
    }

    private String summary() {
        // The download folder row's summary shows the folder in use.
        return ((TextView) row(1).findViewById(android.R.id.summary)).getText().toString();
    }

    @Test
    public void chosenFolderBecomesTheDownloadFolder() {
        String rock = chooseRock(() -> { });
        assertEquals(rock, summary());
        assertEquals(rock, AppConfig2.getDownloadFolder());
    }

    /** A folder the app cannot write to is refused and the old one stays. */
    @Test
    public void unwritableFolderIsRefused() {
        String old = AppConfig2.getDownloadFolder();
        // Deleting the folder after it was picked but before select leaves a path that cannot be
        // written, so select must fail.
        chooseRock(() -> new File(AppConfig2.getDownloadFolder(), "Rock").delete());
        assertEquals("Permission Error! Folder could not selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(old, summary());
        assertEquals(old, AppConfig2.getDownloadFolder());
    }

    /** Choosing Deutsch switches the app's resources to German. */
    @Test
    public void choosingGermanAppliesIt() {
        open();
        tap(0);
        // The language list is a support AlertDialog, unlike the folder chooser read through
        // ShadowAlertDialog. Position 2 is the Deutsch entry.
        ListView languages = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        languages.performItemClick(languages.getChildAt(2), 2, 2);
        idle();
        // Both the resources' locale and AppConfig2.languageCode must change; the toast says the
        // rest only applies after reopening.
        assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", AppConfig2.languageCode);
        assertEquals("Language changed. It will affect after reopen the app", ShadowToast.getTextOfLatestToast());
    }
}
