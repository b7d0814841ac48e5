/*
 * Holds the main screen's three cards and its container as public final view references, plus a
 * bindable click handler that the subclass sets and that its listeners read at click time.
 */
package com.bratalia.audioextraction.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.audioextraction.activity.MainActivity;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final CardView firstCard;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final CardView thirdCard;

  @NonNull
  public final RelativeLayout mainContainer;

  /**
   * Null until setClickHandler runs; protected so the subclass callbacks can read it directly.
   */
  @Bindable
  protected MainActivity.ClickHandler mClickHandler;

  /**
   * Parameters must follow the order in which the subclass casts its slots; the three cards share
   * a type, so a swap would still compile.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView firstCard, CardView secondCard, CardView thirdCard, RelativeLayout mainContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
    this.mainContainer = mainContainer;
  }

  public abstract void setClickHandler(@Nullable MainActivity.ClickHandler clickHandler);
  @Nullable public MainActivity.ClickHandler getClickHandler() { return mClickHandler; }
}
