/*
 * ButterKnife binding for BasicLayoutsActivity that finds the toolbar, both container layouts and
 * the frame layout in the inflated view, and nulls all four on unbind. A lookup throws an
 * exception naming the field when an id is missing or holds another view type.
 */
package com.zentetec.musicplayer.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentetec.musicplayer.R;

public class BasicLayoutsActivity_ViewBinding<T extends BasicLayoutsActivity> implements Unbinder {
  protected T target;

  public BasicLayoutsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.relativeLayoutContainerFrameLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerFrameLayout, "field 'relativeLayoutContainerFrameLayout'", RelativeLayout.class);
    target.relativeLayoutContainerContent = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerContent, "field 'relativeLayoutContainerContent'", RelativeLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null check makes a repeated unbind throw instead of doing nothing, and target is cleared
    // last to mark a finished unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.relativeLayoutContainerFrameLayout = null;
    target.relativeLayoutContainerContent = null;
    target.frameLayout = null;

    this.target = null;
  }
}
