/*
 * Lists downloads in progress by showing Mp3MultiDownloadService.downloadList directly through the
 * adapter and updating it from download events. Start events add the item, progress events redraw
 * its row and end events remove it; start, end and onResume also prune items that are no longer
 * downloading or have reached 100 percent. Events arrive on the main thread, and only between
 * onStart and onStop, and the empty message follows the list size after each event.
 */
package com.zentetec.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.adapters.Mp3DownloadingItemAdapter;
import com.zentetec.musicplayer.events.DownloadEvent2;
import com.zentetec.musicplayer.models.DownloadStatus;
import com.zentetec.musicplayer.models.Mp3DownloadItem;
import com.zentetec.musicplayer.services.Mp3MultiDownloadService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Mp3DownloadingListFragment extends Fragment {

    @BindView(R.id.recyclerViewDownloadingList)
    RecyclerView recyclerViewDownloadingList;

    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;

    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;

    @BindView(R.id.adView)
    AdView adView;

    Mp3DownloadingItemAdapter adapter;

    public final String TAG = Mp3DownloadingListFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mp3_downloading_list, container, false);

        ButterKnife.bind(this, rootView);

        // The adapter wraps the service's static list itself, so changes made here or by the
        // service show up at the next notification.
        adapter = new Mp3DownloadingItemAdapter(getActivity(), Mp3MultiDownloadService.downloadList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewDownloadingList.setLayoutManager(layoutManager);
        recyclerViewDownloadingList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDownloadingList.setAdapter(adapter);

        updateEmptyView();

        return rootView;
    }

    /**
     * Handlers run one at a time on this fragment's monitor, and items are matched by equals
     * through indexOf and remove.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(DownloadEvent2 event)
    {

        if (event.eventName.equals("start")) {
            // The item is added only when it is not already in the list, then the insertion is
            // reported at its index and finished items are pruned.
            Integer pos = Mp3MultiDownloadService.downloadList.indexOf(event.downloadItem);
            if (pos == -1) {
                Mp3MultiDownloadService.downloadList.add(event.downloadItem);
            }

            adapter.notifyItemInserted(Mp3MultiDownloadService.downloadList.indexOf(event.downloadItem));

            removeFinishedItems();
        }
        else if (event.eventName.equals("end")) {
            // The end action removes the item by equality.
            Mp3MultiDownloadService.downloadList.remove(event.downloadItem);

            removeFinishedItems();

            adapter.notifyDataSetChanged();
        }
        else if (event.eventName.equals("progress")) {
            Integer pos = Mp3MultiDownloadService.downloadList.indexOf(event.downloadItem);
            // Progress for an item that is not in the list is ignored.
            if (pos > -1) {
                adapter.notifyItemChanged(Mp3MultiDownloadService.downloadList.indexOf(event.downloadItem));
            }
        }

        updateEmptyView();
    }

    private void updateEmptyView()
    {
        if (Mp3MultiDownloadService.downloadList.size() > 0)
        {
            txtViewEmptyMessage.setVisibility(View.GONE);
        }
        else {
            txtViewEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    private void removeFinishedItems()
    {
        // Finished items are gathered first and removed afterwards so the index loop is not
        // disturbed; progress is truncated to int, so 99.9 stays as 99 and only a full 100 counts
        // as finished.
        ArrayList<Mp3DownloadItem> finishedItems = new ArrayList<>();

        for (int i = 0; i < Mp3MultiDownloadService.downloadList.size(); i++) {
            Mp3DownloadItem item = Mp3MultiDownloadService.downloadList.get(i);
            if (item.downloadStatusId != DownloadStatus.DownloadState.DOWNLOADING.getStatus().statusCode || (int) item.progress == 100) {
                finishedItems.add(item);
            }
        }

        for (int i = 0; i < finishedItems.size(); i++) {
            Mp3MultiDownloadService.downloadList.remove(finishedItems.get(i));
        }

        // The adapter is null until onCreateView has run, in which case only a log line is
        // written.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            Log.i(TAG, "mp3DownloadingItemAdapter is null");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Items may finish while the fragment is unregistered, so the list is pruned again each
        // time it resumes.
        removeFinishedItems();
    }
}
