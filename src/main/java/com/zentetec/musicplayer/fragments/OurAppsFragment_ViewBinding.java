/*
 * Binds and releases the two views of OurAppsFragment for ButterKnife. The constructor looks each
 * view up by id in the inflated layout and writes it into the fragment's fields, and unbind clears
 * them again.
 */
package com.zentetec.musicplayer.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentetec.musicplayer.R;

public class OurAppsFragment_ViewBinding<T extends OurAppsFragment> implements Unbinder {
  protected T target;

  public OurAppsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and names
    // the field in the message.
    target.recyclerViewOurApps = Utils.findRequiredViewAsType(source, R.id.recyclerViewOurApps, "field 'recyclerViewOurApps'", RecyclerView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewOurApps = null;
    target.txtViewEmptyMessage = null;

    this.target = null;
  }
}
