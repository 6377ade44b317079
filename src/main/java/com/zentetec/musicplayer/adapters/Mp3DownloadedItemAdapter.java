package com.zentetec.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.data.AppFileDao;
import com.zentetec.musicplayer.models.Mp3DownloadItem;
import com.zentetec.musicplayer.services.MusicService;
import com.zentetec.musicplayer.utils.DatabaseHelper;

import java.io.File;
import java.util.List;

/**
 * RecyclerView adapter for downloaded songs, working on the caller's own list. Null entries are
 * ad slots and get an empty row. Rows can be selected for deletion, and the play button plays the
 * song with the whole list as the playlist.
 */
public class Mp3DownloadedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    Context context;
    SparseBooleanArray selectedItems;
    OnItemActionListener listener;
    private List<Mp3DownloadItem> items;

    /**
     * The list is kept, not copied, so deleteItem also removes entries from the caller's list.
     */
    public Mp3DownloadedItemAdapter(Activity activity, List<Mp3DownloadItem> items, OnItemActionListener listener) {
        this.activity = activity;
        // The service and the database use the application context. activity is used only for the
        // overlay-permission checks in playItem.
        this.context = activity.getApplicationContext();
        this.items = items;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a song row; null entries (type 2) get an empty row of no height.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mp3_downloaded_item, parent, false);
            return new MyViewHolder(view);
        }
        View empty = new View(parent.getContext());
        // Height 0 so an ad slot takes no space in the list.
        empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new EmptyViewHolder(empty);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder iholder, int position) {
        if (iholder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) iholder;
            final Mp3DownloadItem item = items.get(position);
            holder.txtViewMusicName.setText(item.title);
            holder.txtViewArtistFullName.setText(item.artist);
            holder.txtViewDuration.setText(item.duration);
            // playing marks the song loaded in the player.
            holder.imageButtonPlayMusic.setImageResource(item.playing ? R.drawable.ic_pause : R.drawable.ic_play);

            // Selection is keyed by adapter position, so any insert or removal has to remap it the
            // way deleteItem does.
            boolean selected = selectedItems.get(position, false);
            holder.itemView.setActivated(selected);
            holder.itemView.setBackgroundColor(selected ? 0xFFBBDEFB : Color.TRANSPARENT);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the bound position goes stale
                    // after removals. It is NO_POSITION (-1) while the row is being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            holder.imageButtonPlayMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is the entry captured at bind time, not whatever is at the row's
                    // position now.
                    playItem(item);
                }
            });
        }
    }

    /**
     * Playback needs overlay permission. Without it, the permission dialog is shown and nothing
     * plays.
     */
    private void playItem(Mp3DownloadItem item) {
        // activity must be a DownloaderMainActivity; any other Activity fails this cast.
        if (!((DownloaderMainActivity) activity).hasOverlayPermission()) {
            ((DownloaderMainActivity) activity).showOverlayPermissionDialog();
        } else {
            // The playlist is a snapshot of the current list with ad slots included; setPlaylist
            // drops the nulls.
            MusicService.setPlaylist(context, items.toArray(new Mp3DownloadItem[items.size()]));
            MusicService.play(context, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // null entries are ad slots (2), everything else is a song row (1)
    @Override
    public int getItemViewType(int position) {
        return (items.get(position) == null) ? 2 : 1;
    }

    /**
     * Always returns false, whatever the position.
     */
    public static boolean isAdAt(int position) {
        return false;
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            // delete, not put(false), so size() and keyAt() cover only selected positions.
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // The rebind redraws the background and activated state.
        notifyItemChanged(position);
    }

    /**
     * Selects every song row; ad slots are left out.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            // Rows that are already selected are skipped, so only changed rows are rebound.
            if (items.get(i) != null && !selectedItems.get(i, false)) {
                selectedItems.put(i, true);
                notifyItemChanged(i);
            }
        }
    }

    public void clearSelection() {
        // The old array is kept to know which rows to redraw. After the swap, each of them binds
        // as unselected.
        SparseBooleanArray oldSelection = selectedItems;
        selectedItems = new SparseBooleanArray();
        for (int i = 0; i < oldSelection.size(); i++) {
            notifyItemChanged(oldSelection.keyAt(i));
        }
    }

    /**
     * Removes the item from the list, its app_file row (by its record id) and its
     * file if it is still there. The caller notifies the adapter. Selected positions after the
     * removed one move down by one.
     */
    public void deleteItem(int position, Mp3DownloadItem item) {
        items.remove(position);

        // On the "file_delete" path the service has already removed the row and the file and may be
        // writing the new download at the same path, so the file goes only together with its row.
        DatabaseHelper db = new DatabaseHelper(context);
        AppFileDao fileDao = new AppFileDao();
        if (fileDao.getFileById(db, item.recordId) != null) {
            fileDao.deleteFile(db, item.recordId);
            File file = new File(item.downloadRecord.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        // This helper was opened for this call only.
        db.close();

        // For example, with 2, 5 and 7 selected and position 5 removed, the new selection is 2 and
        // 6.
        SparseBooleanArray newSelection = new SparseBooleanArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (key < position) {
                newSelection.put(key, true);
            } else if (key > position) {
                newSelection.put(key - 1, true);
            }
        }
        selectedItems = newSelection;
    }

    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewMusicName;
        public TextView txtViewArtistFullName;
        public TextView txtViewDuration;
        public ImageButton imageButtonPlayMusic;

        public MyViewHolder(View view) {
            super(view);
            txtViewMusicName = view.findViewById(R.id.txtViewMusicName);
            txtViewArtistFullName = view.findViewById(R.id.txtViewArtistFullName);
            txtViewDuration = view.findViewById(R.id.txtViewDuration);
            imageButtonPlayMusic = view.findViewById(R.id.imageButtonPlayMusic);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
