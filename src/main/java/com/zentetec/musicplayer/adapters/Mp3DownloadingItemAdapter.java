/*
 * Shows downloads in progress as rows. onCreateViewHolder inflates one row layout, MyViewHolder
 * looks up the row's four views once, and onBindViewHolder fills them from the item at that
 * position. Nothing is copied or cached, so a row shows an item's newer title or progress only
 * after the caller notifies the adapter and the row is bound again.
 */
package com.zentetec.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.models.Mp3DownloadItem;

import java.util.List;

/**
 * Rows for the downloads in progress, read straight from the list it is given (the download
 * service's shared downloadList). Each row shows title, artist and the progress in percent.
 */
public class Mp3DownloadingItemAdapter extends RecyclerView.Adapter<Mp3DownloadingItemAdapter.MyViewHolder> {
    Activity activity;
    private List<Mp3DownloadItem> items;

    public Mp3DownloadingItemAdapter(Activity activity, List<Mp3DownloadItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mp3_downloading_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Mp3DownloadItem item = items.get(position);
        // The cast drops any fraction, so a progress of 42.9 becomes 42, and the bar and the text
        // both get that same value.
        int percent = (int) item.progress;
        holder.txtViewMusicName.setText(item.title);
        holder.txtViewArtistFullName.setText(item.artist);
        holder.progressBarDownload.setProgress(percent);
        holder.txtViewProgress.setText(percent + "%");
    }

    @Override
    public int getItemCount() {
        // The size is read from the list on every call, so the caller must notify the adapter
        // after it adds or removes entries.
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewMusicName;
        public TextView txtViewArtistFullName;
        public ProgressBar progressBarDownload;
        public TextView txtViewProgress;

        /**
         * The lookups run once per inflated row, and every later bind of that row reuses the same
         * views.
         */
        public MyViewHolder(View view) {
            super(view);
            txtViewMusicName = view.findViewById(R.id.txtViewMusicName);
            txtViewArtistFullName = view.findViewById(R.id.txtViewArtistFullName);
            progressBarDownload = view.findViewById(R.id.progressBarDownload);
            txtViewProgress = view.findViewById(R.id.txtViewProgress);
        }
    }
}
