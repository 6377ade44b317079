/*
 * Connects the four views of Mp3DownloadingListFragment by id from the inflated root view and
 * fails if a required view is missing or of the wrong type. unbind nulls those fields and clears
 * its target, so a second call throws IllegalStateException. No click listeners are set, so fields
 * are all there is to clear.
 */
package com.zentetec.musicplayer.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zentetec.musicplayer.R;

public class Mp3DownloadingListFragment_ViewBinding<T extends Mp3DownloadingListFragment> implements Unbinder {
    protected T target;

    public Mp3DownloadingListFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.recyclerViewDownloadingList = Utils.findRequiredViewAsType(source, R.id.recyclerViewDownloadingList, "field 'recyclerViewDownloadingList'", RecyclerView.class);
        target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
        target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerViewDownloadingList = null;
        target.txtViewEmptyMessage = null;
        target.bannerAdViewContainer = null;
        target.adView = null;

        this.target = null;
    }
}
