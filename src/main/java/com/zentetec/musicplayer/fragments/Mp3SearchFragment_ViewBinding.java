/*
 * Binds Mp3SearchFragment's view fields and handlers to the views of its inflated layout, and
 * clears them again on unbind. The constructor looks up each required view by id, casts it to the
 * field's type and stores it on the target. For the three buttons and the container, it also keeps
 * the view so unbind can remove the listener later. Clicks go through DebouncingOnClickListener,
 * and the container's touch listener returns the fragment's own result. unbind may run only once;
 * a second call throws.
 */
package com.zentetec.musicplayer.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zentetec.musicplayer.R;
import com.wang.avi.AVLoadingIndicatorView;

public class Mp3SearchFragment_ViewBinding<T extends Mp3SearchFragment> implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * This field and the three below hold the views that carry listeners, so unbind can detach them
   * once the target fields are cleared.
   */
  private View viewBtnSearch;

  private View viewBtnNextPage;

  private View viewBtnOpenSelectSourcePopup;

  private View viewLayoutContainer;

  /**
   * source is the inflated root. Utils.findRequiredView throws, naming the field and method in the
   * given text, when an id is missing.
   */
  public Mp3SearchFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editTextQ = Utils.findRequiredViewAsType(source, R.id.editTextQ, "field 'editTextQ'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClickBtnSeach'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", ImageButton.class);
    viewBtnSearch = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts only one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickBtnSeach();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextPage, "field 'btnNextPage' and method 'onClickBtnNextPage'");
    target.btnNextPage = Utils.castView(view, R.id.btnNextPage, "field 'btnNextPage'", Button.class);
    viewBtnNextPage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickBtnNextPage();
      }
    });
    target.recyclerViewSearchResult = Utils.findRequiredViewAsType(source, R.id.recyclerViewSearchResult, "field 'recyclerViewSearchResult'", RecyclerView.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.linearLayoutLoadingContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutLoadingContainer, "field 'linearLayoutLoadingContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnOpenSelectSourcePopup, "field 'btnOpenSelectSourcePopup' and method 'onClickBtnOpenSelectSourcePopup'");
    target.btnOpenSelectSourcePopup = Utils.castView(view, R.id.btnOpenSelectSourcePopup, "field 'btnOpenSelectSourcePopup'", Button.class);
    viewBtnOpenSelectSourcePopup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickBtnOpenSelectSourcePopup();
      }
    });
    target.relativeLayoutContainerSearch = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerSearch, "field 'relativeLayoutContainerSearch'", RelativeLayout.class);
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutContainer, "field 'layoutContainer' and method 'onClickLayoutContainer'");
    target.layoutContainer = Utils.castView(view, R.id.layoutContainer, "field 'layoutContainer'", RelativeLayout.class);
    viewLayoutContainer = view;
    // Touches are not debounced. The fragment's return value decides whether the touch is
    // consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onClickLayoutContainer(p0, p1);
      }
    });
    target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.imageViewLogo, "field 'imageViewLogo'", ImageView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls each view field so the fragment keeps no views after its view is gone.
    target.editTextQ = null;
    target.btnSearch = null;
    target.btnNextPage = null;
    target.recyclerViewSearchResult = null;
    target.avi = null;
    target.linearLayoutLoadingContainer = null;
    target.btnOpenSelectSourcePopup = null;
    target.relativeLayoutContainerSearch = null;
    target.bannerAdViewContainer = null;
    target.layoutContainer = null;
    target.imageViewLogo = null;
    target.txtViewEmptyMessage = null;
    target.adView = null;

    // Listeners are removed through the kept views, because the target's fields are already null
    // at this point.
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
    viewBtnNextPage.setOnClickListener(null);
    viewBtnNextPage = null;
    viewBtnOpenSelectSourcePopup.setOnClickListener(null);
    viewBtnOpenSelectSourcePopup = null;
    viewLayoutContainer.setOnTouchListener(null);
    viewLayoutContainer = null;

    this.target = null;
  }
}
