/*
 * Looks up the app name, description, item container and image of an OurAppsItemAdapter row and
 * stores them on the holder. Each id must exist with the expected type, or the lookup fails.
 * unbind sets all four fields and the target back to null.
 */
package com.zentetec.musicplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentetec.musicplayer.R;

public class OurAppsItemAdapter$MyViewHolder_ViewBinding<T extends OurAppsItemAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public OurAppsItemAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtViewAppName = Utils.findRequiredViewAsType(source, R.id.txtViewAppName, "field 'txtViewAppName'", TextView.class);
    target.txtViewDescription = Utils.findRequiredViewAsType(source, R.id.txtViewDescription, "field 'txtViewDescription'", TextView.class);
    target.linearLayoutItemContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutItemContainer, "field 'linearLayoutItemContainer'", LinearLayout.class);
    target.imageViewItemImage = Utils.findRequiredViewAsType(source, R.id.imageViewItemImage, "field 'imageViewItemImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtViewAppName = null;
    target.txtViewDescription = null;
    target.linearLayoutItemContainer = null;
    target.imageViewItemImage = null;

    this.target = null;
  }
}
