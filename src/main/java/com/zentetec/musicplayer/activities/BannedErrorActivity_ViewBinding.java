/*
 * ButterKnife binding for BannedErrorActivity that assigns the toolbar and install button fields
 * and routes button clicks to onClickBtnInstallNewApp. The button is also kept in buttonView so
 * unbind can detach its listener.
 */
package com.zentetec.musicplayer.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zentetec.musicplayer.R;

public class BannedErrorActivity_ViewBinding<T extends BannedErrorActivity> implements Unbinder {
  protected T target;

  private View buttonView;

  public BannedErrorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // The button is looked up once and cast separately because it serves both the field and the
    // click binding; the description names both in the error thrown if the id is absent.
    view = Utils.findRequiredView(source, R.id.btnInstallNewApp, "field 'btnInstallNewApp' and method 'onClickBtnInstallNewApp'");
    target.btnInstallNewApp = Utils.castView(view, R.id.btnInstallNewApp, "field 'btnInstallNewApp'", Button.class);
    buttonView = view;
    buttonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnInstallNewApp();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.btnInstallNewApp = null;

    // The anonymous listener captures target, so clearing it stops the button from holding the
    // activity after unbind.
    buttonView.setOnClickListener(null);
    buttonView = null;

    this.target = null;
  }
}
