/*
 * Binds and unbinds the ad holder's single container view. The constructor looks up the required
 * linear layout in the inflated item view and stores it on the holder. unbind clears that field
 * and the target reference, so a second call throws.
 */
package com.zentetec.musicplayer.adapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentetec.musicplayer.R;

public class Mp3SearchResultAdapter$FacebookNativeAdViewHolder_ViewBinding<T extends Mp3SearchResultAdapter.FacebookNativeAdViewHolder> implements Unbinder {
  protected T target;

  public Mp3SearchResultAdapter$FacebookNativeAdViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutContainerNativeAd, "field 'nativeAdContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nativeAdContainer = null;

    this.target = null;
  }
}
