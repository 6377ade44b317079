/*
 * Connects the views of Mp3DownloadedListFragment by id and wires the delete button's click to
 * onClickFabDeleteSelectedItems, then undoes it all in unbind. The constructor fills the
 * fragment's fields from the inflated root view and fails if a required view is missing or of the
 * wrong type. unbind nulls those fields, removes the click listener and clears its target, so it
 * can run only once.
 */
package com.zentetec.musicplayer.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zentetec.musicplayer.R;

public class Mp3DownloadedListFragment_ViewBinding<T extends Mp3DownloadedListFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the click listener from the button.
     */
    private View fabView;

    public Mp3DownloadedListFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.recyclerViewDownloadingList = Utils.findRequiredViewAsType(source, R.id.recyclerViewDownloadingList, "field 'recyclerViewDownloadingList'", RecyclerView.class);
        target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
        target.editTextQ = Utils.findRequiredViewAsType(source, R.id.editTextQ, "field 'editTextQ'", EditText.class);

        View view = Utils.findRequiredView(source, R.id.fabDeleteSelectedItems, "field 'floatingActionButton' and method 'onClickFabDeleteSelectedItems'");
        target.floatingActionButton = Utils.castView(view, R.id.fabDeleteSelectedItems, "field 'floatingActionButton'", FloatingActionButton.class);
        fabView = view;
        // Debounced listener, so a burst of rapid taps reaches the fragment's handler only once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickFabDeleteSelectedItems();
            }
        });

        target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The first call nulls target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerViewDownloadingList = null;
        target.txtViewEmptyMessage = null;
        target.editTextQ = null;
        target.floatingActionButton = null;
        target.bannerAdViewContainer = null;
        target.adView = null;

        fabView.setOnClickListener(null);
        fabView = null;

        this.target = null;
    }
}
