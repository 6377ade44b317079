/*
 * Base for song tests. Before each test it subscribes to EventBus to collect the titles of
 * finished downloads and tracks the most recently created MediaPlayer shadow. download() starts
 * Mp3MultiDownloadService itself, as the host would, waits for that title's end event, then looks
 * up the app_file row and checks its file exists. The other helpers find fragments, rows, row text
 * and the dialog on screen. Each of them idles the main looper where the UI must settle first.
 */
package com.zentetec.musicplayer.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentetec.musicplayer.AppTestBase;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.data.AppFileDao;
import com.zentetec.musicplayer.events.DownloadEvent2;
import com.zentetec.musicplayer.models.DownloadRecord;
import com.zentetec.musicplayer.models.Mp3DownloadItem;
import com.zentetec.musicplayer.services.Mp3MultiDownloadService;
import com.zentetec.musicplayer.utils.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Downloaded songs made as the host runs Mp3MultiDownloadService; the main screen's fragments and rows. */
public abstract class SongsTestBase extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * EventBus's default POSTING mode delivers on whatever thread posts, so the list may be
     * written off the main thread while waitFor reads it.
     */
    final List<String> ended = new CopyOnWriteArrayList<>();
    ShadowMediaPlayer player;

    @Before
    public void watch() {
        EventBus.getDefault().register(this);
        // Each new MediaPlayer replaces the field, so player always holds the last one created.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = shadow);
    }

    @After
    public void unwatch() {
        // The default bus is process-wide; without unregistering, earlier test instances would
        // keep receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDownloadEvent(DownloadEvent2 event) {
        // Only end events count. Titles are stored, so two downloads with the same title cannot be
        // told apart.
        if (event.eventName.equals("end")) {
            ended.add(event.downloadItem.title);
        }
    }

    /** Downloads song {id} (line of songs.txt) from S1 and returns its app_file row, whose file exists. */
    DownloadRecord download(int id) throws Exception {
        String[] song = Files.readAllLines(Paths.get("stubs/musicsites/songs.txt")).get(id - 1).split("\t");
        Mp3DownloadItem item = new Mp3DownloadItem();
        item.artist = song[0];
        item.title = song[1];
        item.duration = song[2];
        // For id 8 this gives guid "song8" and a URL ending in /8.mp3.
        item.guid = "song" + id;
        item.downloadUrl = "http://mp3pn.biz/download/" + id + ".mp3";
        Intent intent = new Intent(app, Mp3MultiDownloadService.class).putExtra("unique", item.guid)
                .putExtra("mp3Item", item).putExtra("download_button_locations", new int[2]);
        // Robolectric does not run started services on its own; the service is built and given one
        // start command here.
        Robolectric.buildService(Mp3MultiDownloadService.class, intent).create().startCommand(0, 1);
        waitFor("download of " + song[1], () -> ended.contains(song[1]));
        // Looks the download up by the item's file name, so the record matches what the service
        // saved.
        DownloadRecord record = new AppFileDao().getFileByName(new DatabaseHelper(app), item.getFileName());
        assertTrue(new File(record.filePath).exists());
        return record;
    }

    List<DownloadRecord> rows() {
        return new AppFileDao().searchFiles(new DatabaseHelper(app), 2, null, null, null, null, null);
    }

    <T extends Fragment> T fragment(DownloaderMainActivity main, Class<T> type) {
        // Returns the first fragment of that type among those attached, or null if none is.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The Downloaded tab, selected as the user does. */
    Mp3DownloadedListFragment downloaded(DownloaderMainActivity main) {
        main.tabs.getTabAt(1).select();
        // Idles after selecting so the tab's fragment is created before the lookup.
        idle();
        return fragment(main, Mp3DownloadedListFragment.class);
    }

    static View row(RecyclerView list, int position) {
        idle();
        // Idles first so pending layout is done. A position that is not laid out gives no view
        // holder, and the call then throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Every adapter item goes through row(), so the list must lay out all of them or this
        // throws.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.txtViewMusicName));
        }
        return titles;
    }

    /** The message of the dialog on screen; presses its button if one is given. */
    static String dialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dialog button constants are negative (positive −1, negative −2, neutral −3), so 0 never
        // names a button and means "read only".
        if (button != 0) {
            dialog.getButton(button).performClick();
            idle();
        }
        return message;
    }
}
