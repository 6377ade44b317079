/*
 * Wires the six views of a song row into a MyViewHolder. The constructor looks up each view by id
 * in the inflated row through ButterKnife's Utils.findRequiredViewAsType, which fails if an id is
 * missing or the view has another type. unbind sets each field back to null and then drops the
 * target.
 */
package com.zentetec.musicplayer.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentetec.musicplayer.R;

public class Mp3SearchResultAdapter$MyViewHolder_ViewBinding<T extends Mp3SearchResultAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  /**
   * All six fields are filled in one pass, so they are non-null as soon as this binding exists.
   * onBindViewHolder in the adapter relies on that when it sets text and listeners.
   */
  public Mp3SearchResultAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtViewMusicName = Utils.findRequiredViewAsType(source, R.id.txtViewMusicName, "field 'txtViewMusicName'", TextView.class);
    target.txtViewArtistFullName = Utils.findRequiredViewAsType(source, R.id.txtViewArtistFullName, "field 'txtViewArtistFullName'", TextView.class);
    target.txtViewDuration = Utils.findRequiredViewAsType(source, R.id.txtViewDuration, "field 'txtViewDuration'", TextView.class);
    target.imageButtonDownload = Utils.findRequiredViewAsType(source, R.id.imageButtonDownload, "field 'imageButtonDownload'", ImageButton.class);
    target.imageButtonPlayMusic = Utils.findRequiredViewAsType(source, R.id.imageButtonPlayMusic, "field 'imageButtonPlayMusic'", ImageButton.class);
    target.imageButtonPauseMusic = Utils.findRequiredViewAsType(source, R.id.imageButtonPauseMusic, "field 'imageButtonPauseMusic'", ImageButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails fast instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtViewMusicName = null;
    target.txtViewArtistFullName = null;
    target.txtViewDuration = null;
    target.imageButtonDownload = null;
    target.imageButtonPlayMusic = null;
    target.imageButtonPauseMusic = null;

    // Dropping the target marks this binding as used up and stops it from holding on to the
    // holder.
    this.target = null;
  }
}
