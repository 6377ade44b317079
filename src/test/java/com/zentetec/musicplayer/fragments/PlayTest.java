package com.zentetec.musicplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.models.DownloadRecord;
import com.zentetec.musicplayer.services.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/** Play from a search result and from the Downloaded tab, the next song at the end, and the overlay permission. */
public class PlayTest extends SongsTestBase {

    /** Searches "rain" on S1 and taps the first result. */
    private Mp3SearchFragment searchRainAndPlayFirst(DownloaderMainActivity main) {
        Mp3SearchFragment search = fragment(main, Mp3SearchFragment.class);
        search.editTextQ.setText("rain");
        search.btnSearch.performClick();
        // S1 "rain" gives two rows.
        waitFor("search results", () -> search.adapter.getItemCount() == 2);
        row(search.recyclerViewSearchResult, 0).findViewById(R.id.imageButtonPlayMusic).performClick();
        return search;
    }

    /** Runs the MusicService start the app asked for, as the host does. */
    private void runMusicService() {
        waitFor("MusicService start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), intent.getComponent().getClassName());
        // The test runs the recorded start itself; flags 0, start id 1.
        Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        // Lets the player's start and the row update reach the state asserted next.
        idle();
    }

    private static int icon(RecyclerView list, int position) {
        // The resource id the play button's drawable was made from, telling play from pause.
        return shadowOf(((ImageButton) row(list, position).findViewById(R.id.imageButtonPlayMusic)).getDrawable()).getCreatedFromResId();
    }

    /** Play on an S1 result resolves its song page, plays the file URL found there and shows pause on that row. */
    @Test
    public void playOnSearchResultPlaysTheResolvedUrlAndMarksTheRow() {
        Mp3SearchFragment search = searchRainAndPlayFirst(startMain());
        runMusicService();
        // The song page's link is played, not the page URL.
        assertEquals(DataSource.toDataSource("http://mp3pn.biz/download/8.mp3"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        View row = row(search.recyclerViewSearchResult, 0);
        assertTrue(shown(row.findViewById(R.id.imageButtonPauseMusic)));
        assertFalse(shown(row.findViewById(R.id.imageButtonPlayMusic)));
        // Only the tapped row changes; the next one still shows play.
        assertTrue(shown(row(search.recyclerViewSearchResult, 1).findViewById(R.id.imageButtonPlayMusic)));
    }

    /** Play on a downloaded row plays its file and gives that row the pause look. */
    @Test
    public void playOnDownloadedSongPlaysItsFileAndMarksTheRow() throws Exception {
        DownloadRecord rain = download(8);
        download(1);
        RecyclerView rv = downloaded(startMain()).recyclerViewDownloadingList;
        // Row 1 is rain, the older of the two.
        row(rv, 1).findViewById(R.id.imageButtonPlayMusic).performClick();
        runMusicService();
        assertEquals(DataSource.toDataSource(rain.filePath), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.drawable.ic_pause, icon(rv, 1));
        assertEquals(R.drawable.ic_play, icon(rv, 0));
    }

    /** When a downloaded song ends the next row's song plays and is marked; after the last one playback stops. */
    @Test
    public void whenTheSongEndsTheNextInTheListPlays() throws Exception {
        DownloadRecord rain = download(8);
        download(1);
        RecyclerView rv = downloaded(startMain()).recyclerViewDownloadingList;
        row(rv, 0).findViewById(R.id.imageButtonPlayMusic).performClick();
        runMusicService();
        // Sixty seconds of clock run the first song to its end.
        idleFor(60000);
        assertEquals(DataSource.toDataSource(rain.filePath), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The next row, rain, now plays and carries the pause icon.
        assertEquals(R.drawable.ic_pause, icon(rv, 1));
        assertEquals(R.drawable.ic_play, icon(rv, 0));
        // After the last row ends nothing follows.
        idleFor(60000);
        assertFalse(MusicService.isPlaying);
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    /** Without the draw-over permission play on a search result or a downloaded song shows the permission dialog and plays nothing. */
    @Test
    public void playWithoutOverlayPermissionShowsTheDialogAndPlaysNothing() throws Exception {
        download(8);
        DownloaderMainActivity main = startMain();
        // Denied only after the main screen is up.
        ShadowSettings.setCanDrawOverlays(false);
        String message = main.getString(R.string.text_draw_over_permissions_message);
        searchRainAndPlayFirst(main);
        assertEquals(message, dialog(android.content.DialogInterface.BUTTON_NEGATIVE));
        row(downloaded(main).recyclerViewDownloadingList, 0).findViewById(R.id.imageButtonPlayMusic).performClick();
        assertEquals(message, dialog(0));
        // Neither tap recorded a service start.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
