/*
 * Holds direct references to the views of the audio clipping screen and to the click-handler
 * variable that the implementing subclass wires to several of those views. The constructor
 * receives every view already resolved and stores each one in a public final field, so callers
 * reach views without lookups. The subclass decides which resolved view goes into which parameter.
 * The handler field is written only through the abstract setClickHandler and read back through
 * getClickHandler.
 */
package com.bratalia.audioextraction.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.bratalia.audioextraction.activity.ClipAudioActivity;
import com.bratalia.audioextraction.view.EditVideoClipLayout;
import com.bratalia.audioextraction.view.RangeSeekBar;

/**
 * Abstract, so only a subclass that supplies setClickHandler can be created; every view field is
 * final and marked non-null, so each field is fixed for the life of the binding.
 */
public abstract class ActivityClipBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final ImageView previewButton;

  @NonNull
  public final ImageView cutButton;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditVideoClipLayout clipLayout;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final FrameLayout progressFrame;

  @NonNull
  public final SeekBar startSeekBar;

  @NonNull
  public final LinearLayout endPanel;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final RelativeLayout startRow;

  @NonNull
  public final SeekBar endSeekBar;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final TextView totalTimeText;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView volumeText;

  @NonNull
  public final ImageView saveButton;

  @NonNull
  public final SeekBar fadeSeekBar;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final RangeSeekBar rangeBar;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView closeButton;

  /**
   * Marked bindable so the setter can notify observers of this property, and protected so the
   * subclass can write it directly and its click callbacks can read it at click time; null until a
   * handler is set.
   */
  @Bindable
  protected ClipAudioActivity.ClipActionHandler mClickHandler;

  /**
   * Argument order must match the order in which the subclass casts its bindings-array entries;
   * swapping two parameters of the same type, such as the three SeekBars, would still compile but
   * bind the wrong view.
   */
  protected ActivityClipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, EditText nameEdit, ImageView previewButton, ImageView cutButton,
      LinearLayout leftPanel, Toolbar toolbar, EditVideoClipLayout clipLayout,
      TextView durationText, FrameLayout progressFrame, SeekBar startSeekBar,
      LinearLayout endPanel, TextView startTimeText, TextView endTimeText,
      RelativeLayout startRow, SeekBar endSeekBar, TextView currentTimeText,
      TextView totalTimeText, ImageView deleteButton, TextView volumeText, ImageView saveButton,
      SeekBar fadeSeekBar, TextView hintText, RangeSeekBar rangeBar, RelativeLayout footerLayout,
      RelativeLayout bottomLayout, ImageView playIcon, TextView titleText, ImageView closeButton) {
    // The local field count is how many observable fields the binding tracks; the subclass passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.nameEdit = nameEdit;
    this.previewButton = previewButton;
    this.cutButton = cutButton;
    this.leftPanel = leftPanel;
    this.toolbar = toolbar;
    this.clipLayout = clipLayout;
    this.durationText = durationText;
    this.progressFrame = progressFrame;
    this.startSeekBar = startSeekBar;
    this.endPanel = endPanel;
    this.startTimeText = startTimeText;
    this.endTimeText = endTimeText;
    this.startRow = startRow;
    this.endSeekBar = endSeekBar;
    this.currentTimeText = currentTimeText;
    this.totalTimeText = totalTimeText;
    this.deleteButton = deleteButton;
    this.volumeText = volumeText;
    this.saveButton = saveButton;
    this.fadeSeekBar = fadeSeekBar;
    this.hintText = hintText;
    this.rangeBar = rangeBar;
    this.footerLayout = footerLayout;
    this.bottomLayout = bottomLayout;
    this.playIcon = playIcon;
    this.titleText = titleText;
    this.closeButton = closeButton;
  }

  /**
   * The subclass stores the handler, marks it dirty and requests a rebind; a null handler makes
   * every click callback do nothing.
   */
  public abstract void setClickHandler(@Nullable ClipAudioActivity.ClipActionHandler clickHandler);
  /**
   * Returns the last handler set, or null if none has been set.
   */
  @Nullable public ClipAudioActivity.ClipActionHandler getClickHandler() { return mClickHandler; }
}
