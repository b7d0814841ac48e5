/*
 * Builds the select audio screen's binding from its inflated root. mapBindings walks the view tree
 * once and fills a nine-slot array, and the private constructor casts each slot into the base
 * class in slot order. The single variable, clickHandler, is stored but drives nothing, so
 * executeBindings only clears the dirty flags.
 */
package com.bratalia.audioextraction.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bratalia.audioextraction.R;

/**
 * Binds no expressions: the root comes from its tag, every other view from its id.
 */
public class ActivitySelectAudioBindingImpl extends ActivitySelectAudioBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id's number is its slot in the bindings array, and the constructor's cast order
        // relies on it: for example, select_pager maps to slot 8, which is the last argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.select_cover_image, 1);
        sViewsWithIds.put(R.id.select_song_list, 2);
        sViewsWithIds.put(R.id.select_bottom_play, 3);
        sViewsWithIds.put(R.id.select_app_bar, 4);
        sViewsWithIds.put(R.id.select_toolbar, 5);
        sViewsWithIds.put(R.id.select_tab_layout, 6);
        sViewsWithIds.put(R.id.select_search_list, 7);
        sViewsWithIds.put(R.id.select_pager, 8);
    }

    public ActivitySelectAudioBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the slot count: the tagged root plus the eight views mapped by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitySelectAudioBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.bratalia.audioextraction.view.BottomPlayView) bindings[3]
            , (com.google.android.material.appbar.AppBarLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (com.google.android.material.tabs.TabLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.viewpager.widget.ViewPager) bindings[8]
            );
        // Clears the tag that let mapBindings find the root; setRootTag then stores this binding
        // on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 1 is set here; executeBindings ignores which bits are set and just
                // clears them.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending until executeBindings clears the flags; the all-ones start value is replaced by
        // invalidateAll in the constructor.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the click handler; any other id returns false and changes nothing.
        if (2 == variableId) {
            setClickHandler((com.bratalia.audioextraction.activity.SelectAudioActivity.BindingHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable com.bratalia.audioextraction.activity.SelectAudioActivity.BindingHandler ClickHandler) {
        // Only stored: the layout binds nothing to it.
        this.mClickHandler = ClickHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 local fields, so no observable field can report a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): null
    flag mapping end*/
}
