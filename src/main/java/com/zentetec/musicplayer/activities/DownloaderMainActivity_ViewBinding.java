/*
 * ButterKnife binding for DownloaderMainActivity. Its constructor finds eleven views by id, casts
 * each to its field type and assigns it to the activity. It also hooks the two advertisement close
 * buttons to their click methods through debouncing listeners, keeping those buttons in its own
 * fields. unbind nulls every view field on the activity and then removes both listeners; it may
 * run once, since the target reference serves as the bound flag.
 */
package com.zentetec.musicplayer.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zentetec.musicplayer.R;

public class DownloaderMainActivity_ViewBinding<T extends DownloaderMainActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach this button's click listener; the activity field that holds the same
   * button is nulled separately.
   */
  private View closeAdvertisementView;

  private View closeAdvertisementLoadingView;

  public DownloaderMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has another type, so the layout must
    // contain every id bound here.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.imageButtonDownloadForAnimation = Utils.findRequiredViewAsType(source, R.id.imageButtonDownloadForAnimation, "field 'imageButtonDownloadForAnimation'", ImageButton.class);
    target.relativeLayoutContainerCustomAdvertisement = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerCustomAdvertisement, "field 'relativeLayoutContainerCustomAdvertisement'", RelativeLayout.class);
    target.imageViewCustomAdvertisement = Utils.findRequiredViewAsType(source, R.id.imageViewCustomAdvertisement, "field 'imageViewCustomAdvertisement'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imageButtonCloseAdvertisement, "field 'imageButtonCloseAdvertisement' and method 'onClickImageButtonCloseAdvertisement'");
    target.imageButtonCloseAdvertisement = Utils.castView(view, R.id.imageButtonCloseAdvertisement, "field 'imageButtonCloseAdvertisement'", ImageButton.class);
    closeAdvertisementView = view;
    // DebouncingOnClickListener ignores further clicks on any ButterKnife debouncing listener
    // until a posted re-enable runs on the main thread, so a quick double tap calls the method
    // once.
    closeAdvertisementView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickImageButtonCloseAdvertisement();
      }
    });
    // The local view is reused for the second button, which is why the first button was saved in
    // closeAdvertisementView before this lookup.
    view = Utils.findRequiredView(source, R.id.imageButtonCloseAdvertisementLoading, "field 'imageButtonCloseAdvertisementLoading' and method 'onClickImageButtonCloseAdvertisementLoading'");
    target.imageButtonCloseAdvertisementLoading = Utils.castView(view, R.id.imageButtonCloseAdvertisementLoading, "field 'imageButtonCloseAdvertisementLoading'", ImageButton.class);
    closeAdvertisementLoadingView = view;
    closeAdvertisementLoadingView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickImageButtonCloseAdvertisementLoading();
      }
    });
    // These three are bound after the listeners; the order does not matter, since each lookup only
    // reads source.
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
    target.relativeLayoutContainerAdvertisementLoading = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerAdvertisementLoading, "field 'relativeLayoutContainerAdvertisementLoading'", RelativeLayout.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tabs = null;
    target.viewPager = null;
    target.imageButtonDownloadForAnimation = null;
    target.relativeLayoutContainerCustomAdvertisement = null;
    target.imageViewCustomAdvertisement = null;
    target.imageButtonCloseAdvertisement = null;
    target.imageButtonCloseAdvertisementLoading = null;
    target.bannerAdViewContainer = null;
    target.relativeLayoutContainerAdvertisementLoading = null;
    target.adView = null;

    // Both anonymous listeners capture target, so clearing them stops the buttons from holding on
    // to the activity.
    closeAdvertisementView.setOnClickListener(null);
    closeAdvertisementView = null;
    closeAdvertisementLoadingView.setOnClickListener(null);
    closeAdvertisementLoadingView = null;

    this.target = null;
  }
}
