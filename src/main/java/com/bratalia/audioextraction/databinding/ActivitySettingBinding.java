package com.bratalia.audioextraction.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.audioextraction.activity.SettingActivity;

/**
 * Holds the settings screen's toolbar and version text, and its click handler variable. Views are
 * stored in parameter order, and ActivitySettingBindingImpl fills them by position from its
 * bindings array.
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView versionText;

  @Bindable
  protected SettingActivity.SettingClickHandlers mClickHandler;

  protected ActivitySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, TextView versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.versionText = versionText;
  }

  public abstract void setClickHandler(@Nullable SettingActivity.SettingClickHandlers clickHandler);

  @Nullable
  public SettingActivity.SettingClickHandlers getClickHandler() {
    return mClickHandler;
  }
}
