/*
 * Holds the audio selection screen's views, covering two lists, tabs, a pager and the bottom
 * player, plus a bindable view model and click handler. The constructor stores each view in a
 * public final field. The subclass supplies the views and implements setClickHandler, and the
 * handler is read back through getClickHandler.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.bratalia.audioextraction.activity.SelectAudioActivity;
import com.bratalia.audioextraction.view.BottomPlayView;
import com.bratalia.audioextraction.viewmodel.AppViewModel;

public abstract class ActivitySelectAudioBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final RecyclerView songList;

  @NonNull
  public final BottomPlayView bottomPlayView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final RecyclerView searchList;

  @NonNull
  public final ViewPager pager;

  /**
   * Bindable and protected, so a subclass writes it; this class only declares it.
   */
  @Bindable
  protected AppViewModel mViewModel;

  /**
   * Null until setClickHandler stores a handler.
   */
  @Bindable
  protected SelectAudioActivity.BindingHandler mClickHandler;

  /**
   * Parameter order must match how the subclass resolves its views; songList and searchList share
   * a type, so a swap would compile but bind the wrong list.
   */
  protected ActivitySelectAudioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView coverImage, RecyclerView songList,
      BottomPlayView bottomPlayView, AppBarLayout appBar, Toolbar toolbar, TabLayout tabLayout,
      RecyclerView searchList, ViewPager pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.coverImage = coverImage;
    this.songList = songList;
    this.bottomPlayView = bottomPlayView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.tabLayout = tabLayout;
    this.searchList = searchList;
    this.pager = pager;
  }

  public abstract void setClickHandler(@Nullable SelectAudioActivity.BindingHandler clickHandler);
  @Nullable public SelectAudioActivity.BindingHandler getClickHandler() { return mClickHandler; }
}
