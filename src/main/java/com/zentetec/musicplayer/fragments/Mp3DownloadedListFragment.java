/*
 * Shows downloaded MP3s from the local download table as a searchable list whose rows can be
 * selected, and keeps that list in step with download and playback events. loadItems fills
 * downloadedItems, putting null entries at slots the adapter reserves, and the adapter draws that
 * same list, so each change to the list must be followed by an adapter notification. A long press
 * or the Select menu items start an action mode that shows the selection count and the delete
 * button, and ending that mode clears the selection. EventBus events, received only between
 * onStart and onStop, insert finished downloads, remove deleted ones and move the playing marker;
 * a list change is pushed to MusicService as a new playlist while it plays.
 */
package com.zentetec.musicplayer.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.zentetec.musicplayer.R;
import com.zentetec.musicplayer.adapters.Mp3DownloadedItemAdapter;
import com.zentetec.musicplayer.data.AppFileDao;
import com.zentetec.musicplayer.events.DownloadEvent2;
import com.zentetec.musicplayer.models.DownloadRecord;
import com.zentetec.musicplayer.models.DownloadStatus;
import com.zentetec.musicplayer.models.Mp3DownloadItem;
import com.zentetec.musicplayer.services.MusicService;
import com.zentetec.musicplayer.utils.DatabaseHelper;
import com.zentetec.musicplayer.utils.IdGenerator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class Mp3DownloadedListFragment extends Fragment {

    /**
     * Created in onCreateView and reused for every action mode this fragment starts.
     */
    ActionModeCallback actionModeCallback;

    @BindView(R.id.recyclerViewDownloadingList)
    RecyclerView recyclerViewDownloadingList;

    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;

    @BindView(R.id.editTextQ)
    EditText editTextQ;

    @BindView(R.id.fabDeleteSelectedItems)
    FloatingActionButton floatingActionButton;

    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;

    @BindView(R.id.adView)
    AdView adView;

    /**
     * Backing list shared with the adapter by reference, so code that reads it must skip its null
     * placeholder entries.
     */
    List<Mp3DownloadItem> downloadedItems = new ArrayList<Mp3DownloadItem>();
    Mp3DownloadedItemAdapter adapter;

    /**
     * Set by startActionMode and cleared by onDestroyActionMode, so it is non-null only while the
     * selection action mode is shown.
     */
    ActionMode actionMode;

    /**
     * Created with each view and closed at the end of each load and each event, so every DAO call
     * here receives it as an argument.
     */
    DatabaseHelper databaseHelper;

    /**
     * Built in onCreateView and attached to the toolbar SearchView each time the options menu is
     * prepared.
     */
    SearchView.OnQueryTextListener queryTextListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mp3_downloaded_list, container, false);

        // Binding has to come before setupRecyclerView and updateEmptyView, because both use the
        // bound views.
        ButterKnife.bind(this, rootView);

        // The helper has to exist before setupRecyclerView, whose first load queries through it.
        databaseHelper = new DatabaseHelper(getActivity());

        setupRecyclerView();

        updateEmptyView();

        actionModeCallback = new ActionModeCallback();

        editTextQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit clears the list, reruns the database search with the box text as query
                // and redraws the whole list; an empty box reloads with an empty query, which also
                // runs the invalid-name cleanup, the same as the null query on first load.
                loadItems(true, editTextQ.getText().toString());
                adapter.notifyDataSetChanged();
            }
        });

        queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Toolbar search is routed through editTextQ so that its TextWatcher does the
                // filtering; returning false leaves the SearchView's default handling in place.
                editTextQ.setText(newText);
                return false;
            }
        };

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The listener is attached again each time the menu is prepared, because the SearchView
        // comes from the current menu.
        searchView.setOnQueryTextListener(queryTextListener);
        searchMenuItem.setVisible(true);

        MenuItem searchMenuItemSelect = menu.findItem(R.id.actionSelectDownloadedMp3Item);
        MenuItem searchMenuItemSelectAll = menu.findItem(R.id.actionSelectAllDownloadedMp3Items);

        searchMenuItemSelect.setVisible(true);
        searchMenuItemSelectAll.setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.actionSelectDownloadedMp3Item:
                // Select marks only the first row, and only when the list has rows and nothing is
                // selected yet, so it leaves an existing selection unchanged.
                if (adapter.getItemCount() > 0) {
                    if (adapter.getSelectedItems().size() == 0) {
                        adapter.toggleSelection(0);
                        startActionMode();
                        actionMode.setTitle(String.valueOf(1));
                    }
                }
                handled = true;
                break;
            case R.id.actionSelectAllDownloadedMp3Items:
                // Select All may run while the mode is already open; startActionMode then does
                // nothing and only the title is updated to the new count.
                adapter.selectAll();
                startActionMode();
                actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setupRecyclerView() {

        // Items are loaded before the adapter is built, so the adapter starts out with the full
        // list.
        loadItems(true, null);

        Mp3DownloadedItemAdapter.OnItemActionListener mp3DownloadedItemAdapterListener = new Mp3DownloadedItemAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // A tap toggles a row only while a selection exists; with nothing selected this
                // listener changes no selection.
                if (adapter.getSelectedItems().size() > 0) {
                    adapter.toggleSelection(position);
                    int selectedItemCount = adapter.getSelectedItems().size();
                    // Deselecting the last row finishes the mode, and onDestroyActionMode then
                    // clears the selection and hides the delete button; otherwise the title shows
                    // the count, e.g. three selected rows give "3".
                    if (selectedItemCount == 0) {
                        actionMode.finish();
                    } else {
                        actionMode.setTitle(String.valueOf(selectedItemCount));
                        actionMode.invalidate();
                    }
                }
                updateEmptyView();
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press starts a selection only when none exists, so it never toggles rows
                // while selection mode is already on.
                if (adapter.getSelectedItems().size() == 0) {
                    adapter.toggleSelection(position);
                    startActionMode();
                    actionMode.setTitle(String.valueOf(1));
                }
                updateEmptyView();
            }
        };

        // The adapter receives the list object itself, so loadItems and the event handler change
        // its data directly.
        adapter = new Mp3DownloadedItemAdapter(getActivity(), downloadedItems, mp3DownloadedItemAdapterListener);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewDownloadingList.setLayoutManager(layoutManager);
        recyclerViewDownloadingList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDownloadingList.setAdapter(adapter);
    }


    private void startActionMode() {
        // While a mode is open, a second request keeps the current mode instead of starting
        // another one.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
    }

    /**
     * Clears the list when resetList is set, then adds one entry for each record with DOWNLOADED
     * status that matches query. count is the position the next entry will take, so placeholder
     * slots line up with adapter positions: if isAdAt is true only for 3, the records go to 0, 1
     * and 2, a null goes to 3 and the fourth record to 4. An exception stops the load and keeps
     * the entries added so far, and the helper is closed at the end either way.
     */
    private void loadItems(boolean resetList, String query) {

        try {

            if (resetList) {
                downloadedItems.clear();
            }

            List<DownloadRecord> fileItems = new AppFileDao().searchFiles(databaseHelper, DownloadStatus.DownloadState.DOWNLOADED.getStatus().statusCode, null, null, null, null, query);

            int count = downloadedItems.size();
            for (DownloadRecord fileItem : fileItems) {

                // empty slot reserved by the adapter at this position
                if (Mp3DownloadedItemAdapter.isAdAt(count)) {
                    downloadedItems.add(null);
                    ++count;
                }

                // drop records whose local file name is no longer valid
                if (resetList && (query == null || query.isEmpty()) && !IdGenerator.isValidName(fileItem.filePath)) {
                    new AppFileDao().deleteFile(databaseHelper, fileItem.recordId);
                    // Skipping here leaves count unchanged, so the next record takes this list
                    // position.
                    continue;
                }

                JSONObject fileExtraDataJsonObj = fileItem.getMetadata();

                Mp3DownloadItem mp3Item = new Mp3DownloadItem();
                mp3Item.artist = fileExtraDataJsonObj.optString("artist_full_name");
                // When the metadata has no music_name the title falls back to the record's file
                // name, and a missing duration keeps the item's default value.
                mp3Item.title = fileExtraDataJsonObj.optString("music_name", fileItem.fileName);
                mp3Item.duration = fileExtraDataJsonObj.optString("duration", mp3Item.duration);
                mp3Item.downloadStatusId = fileItem.statusCode;
                mp3Item.guid = fileItem.fileGuid;
                mp3Item.recordId = fileItem.recordId;
                mp3Item.downloadRecord = fileItem;
                mp3Item.fileSize = fileItem.fileSize;
                // This marks the row currently loaded in the player. It assumes currentGuid is
                // not null.
                mp3Item.playing = MusicService.currentGuid.equals(mp3Item.guid);

                downloadedItems.add(mp3Item);

                ++count;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        databaseHelper.close();
    }


    /**
     * Runs on the main thread, so it can change the list and the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMp3DownloadItemEvent(DownloadEvent2 event)
    {

        try {

            // An "end" event whose status is not DOWNLOADED adds nothing but still refreshes the
            // player playlist.
            if (event.eventName.equals("end")) {

                if (event.downloadItem.downloadStatusId == DownloadStatus.DownloadState.DOWNLOADED.getStatus().statusCode) {

                    DownloadRecord fileItem = new AppFileDao().getFileById(databaseHelper, event.downloadItem.recordId);

                    JSONObject fileExtraDataJsonObj = fileItem.getMetadata();

                    Mp3DownloadItem mp3Item = new Mp3DownloadItem();
                    mp3Item.artist = fileExtraDataJsonObj.optString("artist_full_name");
                    mp3Item.title = fileExtraDataJsonObj.optString("music_name", fileItem.fileName);
                    mp3Item.duration = fileExtraDataJsonObj.optString("duration", mp3Item.duration);
                    mp3Item.downloadStatusId = fileItem.statusCode;
                    mp3Item.guid = fileItem.fileGuid;
                    mp3Item.recordId = fileItem.recordId;
                    mp3Item.downloadRecord = fileItem;
                    mp3Item.fileSize = fileItem.fileSize;

                    // A new download goes to the top and the list scrolls there, so the new row
                    // comes into view.
                    downloadedItems.add(0, mp3Item);
                    adapter.notifyItemInserted(0);
                    recyclerViewDownloadingList.scrollToPosition(0);
                }

                updateMusicService();

            } else if (event.eventName.equals("file_delete")) {

                for (int i = 0; i < downloadedItems.size(); i++) {

                    Mp3DownloadItem mp3Item = downloadedItems.get(i);

                    // A download is matched by its record id, compared as a string.
                    if (mp3Item != null && event.uniqueId.equals(String.valueOf(mp3Item.recordId))) {

                        // After the adapter removes the row, the range notification rebinds the
                        // rows after i, whose positions have moved up by one.
                        adapter.deleteItem(i, mp3Item);
                        adapter.notifyItemRemoved(i);
                        adapter.notifyItemRangeChanged(i, downloadedItems.size());

                        updateMusicService();
                        break;
                    }
                }

                updateMusicService();

            } else if (event.eventName.equals("start_play")) {
                // Stored before the loop so that a later reload of the list marks the same row as
                // playing.
                MusicService.currentGuid = event.downloadItem.guid;
                for (int i = 0; i < downloadedItems.size(); i++) {
                    Mp3DownloadItem mp3Item = downloadedItems.get(i);

                    // Null placeholder entries are skipped.
                    if (mp3Item == null) {
                        continue;
                    }
                    // Only rows whose playing flag changes are redrawn: the new track and any row
                    // still marked from before.
                    if (event.downloadItem.guid.equals(mp3Item.guid)) {
                        mp3Item.playing = true;
                        downloadedItems.set(i, mp3Item);
                        adapter.notifyItemChanged(i);
                    } else if(mp3Item.playing) {
                        mp3Item.playing = false;
                        downloadedItems.set(i, mp3Item);
                        adapter.notifyItemChanged(i);
                    }
                }
            }

        } catch(Exception exception) {
            exception.printStackTrace();
        }

        // After each event the empty message is recomputed and the helper is closed, even when the
        // handler caught an exception.
        updateEmptyView();

        databaseHelper.close();
    }

    private void updateMusicService()
    {
        // The playlist is replaced only while music plays; the array is a snapshot of
        // downloadedItems with null placeholders included, so later changes to the list need
        // another call.
        if (MusicService.isPlaying)
        {
            MusicService.setPlaylist(getActivity().getApplicationContext(), downloadedItems.toArray(new Mp3DownloadItem[downloadedItems.size()]));
        }
    }

    private void updateEmptyView() {
        // Null placeholders count toward the size, so a list that holds only placeholders hides
        // the empty message.
        if (downloadedItems.size() > 0) {
            txtViewEmptyMessage.setVisibility(View.GONE);
        } else {
            txtViewEmptyMessage.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.fabDeleteSelectedItems)
    public void onClickFabDeleteSelectedItems() {
        showDeleteConfirmDialog();
    }

    public void showDeleteConfirmDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Positions and items are gathered before anything is deleted, because
                        // deleting changes both the list and the selection; deletion then runs
                        // from the last gathered entry back to the first, so when keys come in
                        // ascending order the earlier gathered positions still point at their
                        // rows.
                        List<Integer> selectedItemsPositions = new ArrayList<Integer>();
                        List<Mp3DownloadItem> selectedItems = new ArrayList<Mp3DownloadItem>();
                        for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                            int position = adapter.getSelectedItems().keyAt(i);
                            selectedItemsPositions.add(position);
                            selectedItems.add(downloadedItems.get(position));
                        }

                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            adapter.deleteItem(selectedItemsPositions.get(i), selectedItems.get(i));
                        }

                        // One full redraw after all deletions, then the empty view and playlist
                        // are updated and the action mode is ended, which also clears the
                        // selection.
                        adapter.notifyDataSetChanged();

                        updateEmptyView();

                        updateMusicService();

                        // The mode may already have ended while the dialog was open.
                        if (actionMode != null) {
                            actionMode.finish();
                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        // Both buttons share the same listener; No only closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppDialogTheme));
        dialogBuilder.setMessage(getString(R.string.text_are_you_sure_))
                .setPositiveButton(getString(R.string.word_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.word_no), dialogClickListener)
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so this fragment misses events posted while it is
        // stopped.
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
    }

    /**
     * Drives the contextual bar: it shows the delete button when the mode is created, sends its
     * Delete item to the confirmation dialog and resets selection state however the mode ends.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_downloaded_mp3_item_action_mode, menu);
            floatingActionButton.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed, so actionMode.invalidate()
            // after a tap does not rebuild it.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled;
            switch (item.getItemId()) {
                case R.id.actionDelete:
                    showDeleteConfirmDialog();
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets startActionMode open a new mode next time, and the full
            // redraw removes the selection highlight.
            actionMode = null;
            adapter.clearSelection();

            adapter.notifyDataSetChanged();

            floatingActionButton.setVisibility(View.GONE);
        }
    }

}
