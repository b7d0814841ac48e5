/*
 * Holds the saved-audio screen's views, including the list and the bottom player, along with three
 * bindable variables: a view model, a list adapter and a click handler. The subclass assigns each
 * view through the constructor and implements the three setters; only the click handler has a
 * getter here.
 */
package com.bratalia.audioextraction.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.bratalia.audioextraction.activity.MyAudioActivity;
import com.bratalia.audioextraction.view.BottomPlayView;
import com.bratalia.audioextraction.viewmodel.AppViewModel;

public abstract class ActivityMyBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView audioList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final BottomPlayView bottomPlayView;

  /**
   * Each bindable field holds the latest value given to its setter; the subclass decides which of
   * them cause a rebind.
   */
  @Bindable
  protected AppViewModel mViewModel;

  @Bindable
  protected RecyclerView.Adapter mAdapter;

  @Bindable
  protected MyAudioActivity.ClickHandler mClickHandler;

  /**
   * Order must match the subclass's casts; the root layout is passed in as one of the views.
   */
  protected ActivityMyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView emptyImage, AppBarLayout appBar,
      RecyclerView audioList, Toolbar toolbar, BottomPlayView bottomPlayView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.emptyImage = emptyImage;
    this.appBar = appBar;
    this.audioList = audioList;
    this.toolbar = toolbar;
    this.bottomPlayView = bottomPlayView;
  }

  public abstract void setViewModel(@Nullable AppViewModel viewModel);

  public abstract void setAdapter(@Nullable RecyclerView.Adapter adapter);

  public abstract void setClickHandler(@Nullable MyAudioActivity.ClickHandler clickHandler);
  @Nullable public MyAudioActivity.ClickHandler getClickHandler() { return mClickHandler; }
}
