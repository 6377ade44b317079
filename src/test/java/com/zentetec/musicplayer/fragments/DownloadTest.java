/*
 * Robolectric tests of downloading songs from the Search tab's result rows. Each test opens the
 * main screen, searches, taps a row's download button, then runs the recorded start of
 * Mp3MultiDownloadService itself: the intent is passed through a parcel and handed to
 * onStartCommand. Progress is followed through the service's static downloadList, which holds each
 * item while it runs, and results are checked on disk in the download folder, in the stored rows
 * read through AppFileDao, and in the Downloading and Downloaded fragments. Calling setFailing on
 * sites makes later responses fail, which drives the error paths.
 */
package com.zentetec.musicplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.app.AppConfig2;
import com.zentetec.musicplayer.data.AppFileDao;
import com.zentetec.musicplayer.models.DownloadRecord;
import com.zentetec.musicplayer.models.Mp3DownloadItem;
import com.zentetec.musicplayer.services.Mp3MultiDownloadService;
import com.zentetec.musicplayer.utils.DatabaseHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloads from the search rows through Mp3MultiDownloadService, run by the test as the host. */
public class DownloadTest extends MainScreen {
    /**
     * The service's static list of running downloads, shared by all tests; every test that starts
     * a download waits until it is empty again, so the next test starts from an empty list.
     */
    static final List<Mp3DownloadItem> running = Mp3MultiDownloadService.downloadList;
    /**
     * The file name the first "rain" result is stored under, artist then title.
     */
    static final String RAIN = "Mara Quinn - Rain on Tin.mp3";
    /**
     * Application context, set by open(), for the database helper and the service intent.
     */
    Context app;

    @Override
    void open() {
        // super.open() runs first because main is only set there.
        super.open();
        app = main.getApplicationContext();
    }

    /** Taps the row's download button and runs the service start it records; returns the button. */
    View download(int i) {
        View button = row(f.recyclerViewSearchResult, i).findViewById(R.id.imageButtonDownload);
        button.performClick();
        // The service start is taken off the queue only after Robolectric has recorded it.
        waitFor("service start", () -> shadowOf(main.getApplication()).peekNextStartedService() != null);
        runService();
        return button;
    }

    /** As Android does: the intent crosses a parcel, then onStartCommand (startCommand() would idle the looper too). */
    void runService() {
        // Writing the intent to a parcel and reading it back gives the service a copy that went
        // through serialization, as on a device, so an extra that cannot be parcelled fails here.
        Parcel parcel = Parcel.obtain();
        shadowOf(main.getApplication()).getNextStartedService().writeToParcel(parcel, 0);
        // The parcel is rewound to its start before the intent is read back.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Mp3DownloadItem extras must be unparcelled with the class loader that holds that class.
        intent.setExtrasClassLoader(Mp3DownloadItem.class.getClassLoader());
        Robolectric.buildService(Mp3MultiDownloadService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    DownloadRecord record(String name) {
        // Returns null when no stored row has that name, which the failure test relies on.
        return new AppFileDao().getFileByName(new DatabaseHelper(app), name);
    }

    @Test
    public void s1DownloadIsListedWhileRunningThenDownloadedAndStored() {
        open();
        // The search counts as done only when it settles on 2 rows.
        search("rain", 2);
        Mp3DownloadingListFragment downloading = frag(Mp3DownloadingListFragment.class);
        View button = download(0);
        // While the download runs, the Downloading tab lists it and hides its empty message.
        assertEquals(1, downloading.recyclerViewDownloadingList.getAdapter().getItemCount());
        assertFalse(shown(downloading.txtViewEmptyMessage));
        assertEquals("Rain on Tin", running.get(0).title);
        // A second tap on a song already running only shows a toast and starts no second service.
        button.performClick();
        assertEquals("Already downloading", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.getApplication()).peekNextStartedService());

        Mp3DownloadedListFragment downloaded = frag(Mp3DownloadedListFragment.class);
        // The end is seen when the Downloaded fragment's list gains the one song.
        waitFor("end", () -> downloaded.downloadedItems.size() == 1);
        assertTrue(running.isEmpty());
        assertTrue(shown(downloading.txtViewEmptyMessage));
        // Tab 1 is selected so the Downloaded list is laid out and its row can be read.
        main.tabs.getTabAt(1).select();
        assertEquals("Rain on Tin", text(row(downloaded.recyclerViewDownloadingList, 0), R.id.txtViewMusicName));
        File file = new File(AppConfig2.getDownloadFolder(), RAIN);
        // The expected length is 213 * 128 = 27,264 bytes.
        assertEquals(213 * 128, file.length());
        // The stored row points at the same path as the file on disk.
        assertEquals(file.getPath(), record(RAIN).filePath);
        assertEquals(2, (int) record(RAIN).statusCode);
    }

    @Test
    public void s2DownloadFollowsTheMp3LinkAndStoresTheFile() {
        open();
        // The source popup is opened before searching; apart from this step the flow matches s1.
        f.btnOpenSelectSourcePopup.performClick();
        search("rain", 2);
        download(0);
        Mp3DownloadItem item = running.get(0);
        // By the time the item is in the running list, its downloadUrl already holds the mp3 link.
        assertEquals("http://tubidy.mobi/files/8.mp3", item.downloadUrl);
        waitFor("end", running::isEmpty);
        // The file name comes from the item's own getFileName, so the check does not depend on how
        // artist and title are joined.
        File file = new File(AppConfig2.getDownloadFolder(), item.getFileName());
        assertEquals(213 * 128, file.length());
        assertEquals(file.getPath(), record(item.getFileName()).filePath);
    }

    /** A 404 (a song id the site lacks) ends as failed: no file, no row, "end" drops it from Downloading. */
    @Test
    public void failingResponseEndsAsFailedWithNoFileOrRow() {
        open();
        Mp3DownloadItem item = new Mp3DownloadItem();
        item.guid = "u";
        item.artist = "Nobody";
        item.title = "Missing";
        item.downloadUrl = "http://mp3pn.biz/download/99.mp3";
        // The service is started directly, without a search row, with a unique key, the item and a
        // two-int location array as extras.
        app.startService(new Intent(app, Mp3MultiDownloadService.class).putExtra("unique", "u")
                .putExtra("mp3Item", item).putExtra("download_button_locations", new int[2]));
        runService();
        // The item is kept before the end, since the list drops it when the download ends.
        Mp3DownloadItem started = running.get(0);
        waitFor("end", running::isEmpty);
        // The item object keeps its final status after it has left the list.
        assertEquals(4, started.downloadStatusId);
        assertFalse(new File(AppConfig2.getDownloadFolder(), "Nobody - Missing.mp3").exists());
        // No stored row means record returns null.
        assertNull(record("Nobody - Missing.mp3"));
    }

    /** Searches again and taps the first row's download, which asks first; confirms and waits for the service start. */
    void redownloadFromANewSearch() {
        search("rain", 2);
        // The song is already downloaded, so the tap shows a confirm dialog instead of starting
        // the service.
        row(f.recyclerViewSearchResult, 0).findViewById(R.id.imageButtonDownload).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_it_is_already_downloaded_message_),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Before Yes is pressed no service start may be recorded.
        assertNull(shadowOf(main.getApplication()).peekNextStartedService());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After Yes the song page is fetched before the start is recorded, so the wait covers that
        // fetch.
        waitFor("service start", () -> shadowOf(main.getApplication()).peekNextStartedService() != null);
    }

    /** A re-download that fails keeps the song downloaded before: its file and its row. */
    @Test
    public void failedRedownloadKeepsTheOldFileAndRow() {
        open();
        search("rain", 2);
        download(0);
        waitFor("first end", running::isEmpty);
        redownloadFromANewSearch();
        // Failing is turned on only after the confirmation, so the song page fetch succeeded and
        // only the service's download fails.
        sites.setFailing(true);
        runService();
        waitFor("second end", running::isEmpty);
        File old = new File(AppConfig2.getDownloadFolder(), RAIN);
        // The old file keeps its full length, so the failed attempt neither truncated nor replaced
        // it.
        assertEquals(213 * 128, old.length());
        assertEquals(old.getPath(), record(RAIN).filePath);
    }

    /** A song page without the download link (here the site's error page) starts nothing and crashes nothing. */
    @Test
    public void songPageWithoutDownloadLinkStartsNothing() throws Exception {
        open();
        search("rain", 2);
        // A thread-safe list, because the handler may be called from threads other than the
        // test's.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Every uncaught error from any thread is collected instead of ending the run, so the
        // assertion below can name it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            f.items.get(0).pageUrl = "http://mp3pn.biz/song/99/";
            row(f.recyclerViewSearchResult, 0).findViewById(R.id.imageButtonDownload).performClick();
            // Polls at most 100 times 20 ms, about two seconds, and stops early at the first
            // crash.
            for (int i = 0; i < 100 && crashes.isEmpty(); i++) {
                Thread.sleep(20);
            }
        } finally {
            // The host handler is restored in finally, so later tests report crashes as before
            // even if this one fails.
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        // The list's text is the failure message, naming any crash.
        assertTrue(crashes.toString(), crashes.isEmpty());
        // No service start may have been recorded.
        assertNull(shadowOf(main.getApplication()).peekNextStartedService());
    }

    /** Re-download from a new search asks first, fetches the song page, then the service removes the old row and file (folder changed, Downloaded tab filtered). */
    @Test
    public void redownloadAsksThenReplacesTheOldRowAndFile() {
        open();
        search("rain", 2);
        download(0);
        waitFor("first end", running::isEmpty);
        File old = new File(AppConfig2.getDownloadFolder(), RAIN);
        assertTrue(old.exists());
        File dir = new File(app.getFilesDir(), "other");
        // Changing the download folder makes the new file land elsewhere, so the old file is gone
        // only if the service deletes it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_download_folder", dir.getPath()).commit();
        Mp3DownloadedListFragment downloaded = frag(Mp3DownloadedListFragment.class);
        // With a filter that matches nothing, downloadedItems must still hold the one song at the
        // end.
        downloaded.editTextQ.setText("no match");
        idle();
        redownloadFromANewSearch();
        runService();
        waitFor("second end", running::isEmpty);
        assertFalse(old.exists());
        assertEquals(new File(dir, RAIN).getPath(), record(RAIN).filePath);
        // searchFiles with 2 and no other filters finds exactly one row, so the old row was
        // replaced rather than kept beside the new one.
        assertEquals(1, new AppFileDao().searchFiles(new DatabaseHelper(app), 2, null, null, null, null, null).size());
        assertEquals(1, downloaded.downloadedItems.size());
    }
}
