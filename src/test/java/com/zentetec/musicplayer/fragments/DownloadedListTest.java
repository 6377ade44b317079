/*
 * Robolectric tests of the Downloaded tab of the main screen. Each test stores songs with
 * download, which returns the stored record, then starts the main screen and reads the list
 * through titles, row and text, and the stored rows through rows. Deletion goes through the
 * floating button or the action mode's delete and a confirm dialog answered with Yes or No, and is
 * checked in the list, the stored rows and the files on disk.
 */
package com.zentetec.musicplayer.fragments;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.models.DownloadRecord;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** The Downloaded tab: the songs the download service stored, the filter, selection and delete. */
public class DownloadedListTest extends SongsTestBase {

    /** Lists the songs newest first, narrows them by name and by duration, selects all and deletes them after Yes. */
    @Test
    public void listsFiltersSelectsAllAndDeletesDownloadedSongs() throws Exception {
        // Stored in this order, so love is the newer song and must come first in the list.
        DownloadRecord rain = download(8);
        DownloadRecord love = download(1);
        DownloaderMainActivity main = startMain();
        Mp3DownloadedListFragment list = downloaded(main);
        RecyclerView rv = list.recyclerViewDownloadingList;
        assertEquals(Arrays.asList("Love in the Morning", "Rain on Tin"), titles(rv));
        assertEquals("Mara Quinn", text(row(rv, 1), R.id.txtViewArtistFullName));
        // The second row is rain, with duration 3:33.
        assertEquals("3:33", text(row(rv, 1), R.id.txtViewDuration));

        list.editTextQ.setText("rain");
        assertEquals(Arrays.asList("Rain on Tin"), titles(rv));
        // The filter also matches on duration: 3:45 leaves only love.
        list.editTextQ.setText("3:45");
        assertEquals(Arrays.asList("Love in the Morning"), titles(rv));
        // The filter is cleared before select-all, so both rows are present to select.
        list.editTextQ.setText("");

        shadowOf(main).clickMenuItem(R.id.actionSelectAllDownloadedMp3Items);
        assertTrue(shown(list.floatingActionButton));
        // Selection shows as the activated state of each row view.
        assertTrue(row(rv, 0).isActivated() && row(rv, 1).isActivated());
        list.floatingActionButton.performClick();
        // The dialog must ask the confirm question; the positive button is the Yes that deletes.
        assertEquals(main.getString(R.string.text_are_you_sure_), dialog(BUTTON_POSITIVE));
        // After Yes both stored rows and both files are gone.
        assertTrue(rows().isEmpty());
        assertFalse(new File(rain.filePath).exists() || new File(love.filePath).exists());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(shown(list.txtViewEmptyMessage));
        // The floating button hides again once nothing is selected.
        assertFalse(shown(list.floatingActionButton));
    }

    /** Select marks the top row only; the action mode's delete keeps everything on No and removes that song on Yes. */
    @Test
    public void selectAndActionModeDeleteRemoveOnlyTheTopSongAfterYes() throws Exception {
        DownloadRecord rain = download(8);
        DownloadRecord love = download(1);
        DownloaderMainActivity main = startMain();
        Mp3DownloadedListFragment list = downloaded(main);
        RecyclerView rv = list.recyclerViewDownloadingList;
        shadowOf(main).clickMenuItem(R.id.actionSelectDownloadedMp3Item);
        // Only the top row, love, is selected.
        assertTrue(row(rv, 0).isActivated());
        assertFalse(row(rv, 1).isActivated());

        list.actionMode.getMenu().performIdentifierAction(R.id.actionDelete, 0);
        dialog(BUTTON_NEGATIVE);
        // No leaves both stored rows.
        assertEquals(2, rows().size());
        list.actionMode.getMenu().performIdentifierAction(R.id.actionDelete, 0);
        dialog(BUTTON_POSITIVE);
        // The row left is rain's, so love, the selected top row, was the one removed.
        assertEquals(rain.recordId, rows().get(0).recordId);
        assertEquals(1, rows().size());
        assertFalse(new File(love.filePath).exists());
        // Rain's file is untouched because it was never selected.
        assertTrue(new File(rain.filePath).exists());
        assertEquals(Arrays.asList("Rain on Tin"), titles(rv));
        assertFalse(shown(list.floatingActionButton));
    }

    /** A song whose file is gone is dropped from the list and from app_file when the list loads. */
    @Test
    public void songWhoseFileIsGoneIsDroppedWhenTheListLoads() throws Exception {
        DownloadRecord rain = download(8);
        DownloadRecord love = download(1);
        // Rain's file is deleted outside the app, while its stored row remains.
        new File(rain.filePath).delete();
        Mp3DownloadedListFragment list = downloaded(startMain());
        assertEquals(Arrays.asList("Love in the Morning"), titles(list.recyclerViewDownloadingList));
        // Loading the list also deleted the stale stored row, leaving only love's.
        assertEquals(1, rows().size());
        assertEquals(love.recordId, rows().get(0).recordId);
    }
}
