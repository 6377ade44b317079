/*
 * ButterKnife binding that finds the toolbar in the inflated view and assigns it to the activity,
 * then clears it again on unbind.
 */
package com.zentetec.musicplayer.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentetec.musicplayer.R;

public class AppPreferenceActivity_ViewBinding<T extends AppPreferenceActivity> implements Unbinder {
  protected T target;

  public AppPreferenceActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is cleared last, a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
