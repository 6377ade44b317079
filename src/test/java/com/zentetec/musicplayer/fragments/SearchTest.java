package com.zentetec.musicplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Search tab: results, paging, validation, empty and failing sites, source switch. */
public class SearchTest extends MainScreen {

    void assertRow(int i, String title, String artist, String duration) {
        View row = row(f.recyclerViewSearchResult, i);
        assertEquals(title, text(row, R.id.txtViewMusicName));
        assertEquals(artist, text(row, R.id.txtViewArtistFullName));
        assertEquals(duration, text(row, R.id.txtViewDuration));
    }

    /** "e" matches 11 songs: page 2 loads as soon as page 1 is laid out, page 3 on scrolling to the end. */
    @Test
    public void searchListsSongsAndScrollingToTheEndLoadsTheNextPage() {
        open();
        // 10 rows are pages 1 and 2; the 11th song comes only with page 3.
        search("e", 10);
        assertRow(0, "Love in the Morning", "The Night Owls", "3:45");
        assertFalse(shown(f.txtViewEmptyMessage));
        // Scrolling to the last row is what fetches page 3.
        f.recyclerViewSearchResult.scrollToPosition(9);
        waitFor("page 3", () -> f.items.size() == 11 && !shown(f.linearLayoutLoadingContainer));
        assertRow(10, "Quiet Streets", "Sofia Lind", "4:14");
    }

    /** Rows found in the background reach the list only on the main thread, when the adapter hears of them. */
    @Test
    public void foundRowsReachTheListOnTheMainThread() throws Exception {
        open();
        f.editTextQ.setText("rain");
        f.btnSearch.performClick();
        // The background search has finished, yet the list holds nothing until the main looper
        // runs.
        backgroundDone();
        assertEquals(0, f.items.size());
        idle();
        assertEquals(2, f.items.size());
    }

    /** Closing the screen while a search runs: its late failure answer is dropped. */
    @Test
    public void searchEndingAfterTheScreenClosedIsDropped() throws Exception {
        ActivityController<DownloaderMainActivity> screen = Robolectric.buildActivity(DownloaderMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class)).setup();
        main = screen.get();
        f = frag(Mp3SearchFragment.class);
        sites.setFailing(true);
        f.editTextQ.setText("love");
        f.btnSearch.performClick();
        // Destroyed before the answer lands; idling then delivers it, and the test passes as long
        // as nothing throws.
        screen.pause().stop().destroy();
        backgroundDone();
        idle();
    }

    /** An empty query after results clears them at once (a scroll binds no stale row), fetches nothing and says why. */
    @Test
    public void emptyQueryFetchesNothingAndNoMatchShowsTheEmptyMessage() {
        open();
        search("e", 10);
        search("", 0);
        // Scrolling after the clear must bind no row left from the earlier results.
        f.recyclerViewSearchResult.scrollBy(0, 2000);
        assertEquals(main.getString(R.string.validation_search_music_text_required), ShadowToast.getTextOfLatestToast());
        // Nothing was fetched, so no loading view.
        assertFalse(shown(f.linearLayoutLoadingContainer));
        search("jazz", 0);
        assertTrue(shown(f.txtViewEmptyMessage));
    }

    @Test
    public void failingSiteShowsNotRespondingToast() {
        open();
        sites.setFailing(true);
        search("love", 0);
        assertEquals(main.getString(R.string.text_server_is_not_responding_please_try_againg), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(f.txtViewEmptyMessage));
    }

    @Test
    public void switchingSourceRerunsTheSearchOnS2() {
        open();
        search("rain", 2);
        f.btnOpenSelectSourcePopup.performClick();
        assertEquals("S2", f.btnOpenSelectSourcePopup.getText().toString());
        // The S1 answer also has two rows, so the empty artist marks the S2 answer.
        waitFor("S2 rows", () -> f.items.size() == 2 && f.items.get(0).artist.isEmpty() && !shown(f.linearLayoutLoadingContainer));
        // S2 rows carry "artist - title" as the name, with no artist or duration.
        assertRow(0, "Mara Quinn - Rain on Tin", "", "");
        assertRow(1, "Blue Harbor - After the Rain", "", "");
    }
}
