/*
 * Base binding for the bottom player layout: the Impl passes the four views into the constructor
 * by position, and it keeps them in public final fields that callers read directly.
 */
package com.bratalia.audioextraction.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the bottom player's views: seek bar, close icon and the two text lines. No variables.
 */
public abstract class BottomPlayItemBinding extends ViewDataBinding {
  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView durationView;

  @NonNull
  public final TextView titleView;

  /**
   * The parameter order must match the order in which BottomPlayItemBindingImpl casts slots 1 to
   * 4.
   */
  protected BottomPlayItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar seekBar, ImageView playIcon, TextView durationView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seekBar = seekBar;
    this.playIcon = playIcon;
    this.durationView = durationView;
    this.titleView = titleView;
  }
}
