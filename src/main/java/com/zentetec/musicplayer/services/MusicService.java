package com.zentetec.musicplayer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.events.DownloadEvent2;
import com.zentetec.musicplayer.models.Mp3DownloadItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Started service that plays songs with one MediaPlayer, one after another through a static
 * playlist. While a song is loaded and the main screen is not in front, a small overlay window
 * shows its title with pause/play and close buttons.
 */
public class MusicService extends Service {

    /**
     * guid of the song last started; "" until then, so readers never meet null.
     */
    public static String currentGuid = "";
    /**
     * True from play() until pause, stop or destroy, including while the song is still preparing.
     */
    public static boolean isPlaying = false;

    /**
     * Always replaced whole, never changed in place, so playNext can walk its snapshot without
     * locking.
     */
    private static volatile List<Mp3DownloadItem> playlist = new ArrayList<>();
    /**
     * The item handed over by play(), picked up by onStartCommand on the main thread.
     */
    private static volatile Mp3DownloadItem pendingItem;
    private static boolean activityVisible = false;
    /**
     * Set in onCreate and cleared in onDestroy. While it is null, setActivityVisible only stores
     * the flag.
     */
    private static MusicService instance;

    MediaPlayer mediaPlayer;
    Mp3DownloadItem currentItem;
    boolean prepared = false;

    WindowManager windowManager;
    View overlayView;

    /**
     * Replaces the playlist, skipping null ad slots. The current song keeps playing; the next one
     * is the entry after it in the new playlist.
     */
    public static void setPlaylist(Context context, Mp3DownloadItem[] items) {
        List<Mp3DownloadItem> newPlaylist = new ArrayList<>();
        for (Mp3DownloadItem item : items) {
            if (item != null) {
                newPlaylist.add(item);
            }
        }
        // The current song is looked up in the new list by guid only when playNext runs.
        playlist = newPlaylist;
    }

    /**
     * May be called from any thread: the item is handed to the service, which plays it on the
     * main thread.
     */
    public static void play(Context context, Mp3DownloadItem item) {
        // Stored before startService so onStartCommand finds it. A second play() before that runs
        // replaces the first item.
        pendingItem = item;
        context.startService(new Intent(context, MusicService.class));
    }

    /**
     * Called by the main screen on resume (true) and pause (false). The overlay shows only while
     * the main screen is not in front.
     */
    public static void setActivityVisible(Context context, boolean visible) {
        activityVisible = visible;
        if (instance != null) {
            instance.updateOverlay();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Mp3DownloadItem item = pendingItem;
        // Taken and cleared so each play() call plays only once.
        pendingItem = null;
        if (item != null) {
            playItem(item);
        }
        // If the process is killed, the service is not recreated and playback does not resume.
        return Service.START_NOT_STICKY;
    }

    /**
     * Plays a downloaded item from its file and a search result from its URL, then posts
     * "start_play" or "start_play_from_url" so the lists mark the playing row.
     */
    private void playItem(Mp3DownloadItem item) {
        // The player and its listeners are made once and reused for every song.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // pause() and start() are only legal after preparation, so togglePause checks
                    // this flag.
                    prepared = true;
                    // A pause tapped while preparing keeps the song paused.
                    if (isPlaying) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNext();
                }
            });
        }

        currentItem = item;
        prepared = false;
        // reset() returns a used player to idle, which setDataSource requires.
        mediaPlayer.reset();
        try {
            // A download record means a local file; otherwise the URL is streamed.
            mediaPlayer.setDataSource(item.downloadRecord != null ? item.downloadRecord.filePath : item.downloadUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set before preparation finishes so that onPrepared starts the song unless it was paused
        // in the meantime.
        isPlaying = true;
        currentGuid = item.guid;
        item.playing = true;
        EventBus.getDefault().post(new DownloadEvent2(item, item.downloadRecord != null ? "start_play" : "start_play_from_url"));

        updateOverlay();
    }

    /**
     * Plays the playlist entry after the current song, or stops at the end of the playlist.
     */
    private void playNext() {
        List<Mp3DownloadItem> list = playlist;
        // The current song is found by guid, not by reference, so it still matches after
        // setPlaylist swaps in a list of other objects.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (currentGuid.equals(list.get(i).guid)) {
                index = i;
                break;
            }
        }
        // With three entries and the current one at index 2, index + 1 is 3, which is not below 3,
        // so playback stops.
        if (index > -1 && index + 1 < list.size()) {
            playItem(list.get(index + 1));
        } else {
            stopPlayback();
        }
    }

    private void togglePause() {
        if (isPlaying) {
            if (prepared) {
                mediaPlayer.pause();
            }
            isPlaying = false;
        } else {
            isPlaying = true;
            if (prepared) {
                mediaPlayer.start();
            }
        }
        updateOverlay();
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            // reset(), not release(), so the same player can serve a later play() until onDestroy
            // releases it.
            mediaPlayer.reset();
        }
        prepared = false;
        isPlaying = false;
        currentItem = null;
        updateOverlay();
        // Ends the started service; onDestroy then removes the overlay and releases the player.
        stopSelf();
    }

    private void updateOverlay() {
        if (currentItem != null && !activityVisible) {
            showOverlay();
        } else {
            removeOverlay();
        }
    }

    private void showOverlay() {
        if (overlayView == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_music_player_overlay, null);
            view.findViewById(R.id.imageButtonOverlayPlayPause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePause();
                }
            });
            view.findViewById(R.id.imageButtonOverlayClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                }
            });

            // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
            // use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_PHONE;
            // NOT_FOCUSABLE leaves key input and touches outside the window to the apps
            // underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            try {
                windowManager.addView(view, params);
                // Stored only after addView succeeds, so a refused window is tried again on the
                // next update.
                overlayView = view;
            } catch (Exception e) {
                // Without overlay permission the window is refused; playback goes on without it.
                e.printStackTrace();
                return;
            }
        }
        ((TextView) overlayView.findViewById(R.id.txtViewOverlayTitle)).setText(currentItem.title);
        ((ImageButton) overlayView.findViewById(R.id.imageButtonOverlayPlayPause))
                .setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    private void removeOverlay() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    @Override
    public void onDestroy() {
        // The window goes before the player is released, since its buttons call into the player.
        removeOverlay();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        instance = null;
        super.onDestroy();
    }
}
