/*
 * Binds the saved-audio screen; of its three variables, only the adapter reaches a view, by being
 * set on audioList during executeBindings. The constructor resolves six slots, clears the tags of
 * the two tag-found views and calls invalidateAll. The first pass therefore sets whatever adapter
 * is held, or null if none has been set.
 */
package com.bratalia.audioextraction.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivityMyBindingImpl extends ActivityMyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 2 to 5 come from ids; slots 0 and 1, the root layout and audioList, come from
        // tags.
        sViewsWithIds.put(2131231099, 2);
        sViewsWithIds.put(2131231100, 3);
        sViewsWithIds.put(2131231148, 4);
        sViewsWithIds.put(2131230938, 5);
    }

    public ActivityMyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityMyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[5]
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (com.bratalia.audioextraction.view.BottomPlayView) bindings[4]
            );
        this.rootLayout.setTag(null);
        this.audioList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit; executeBindings tests it together with the adapter
                // bit.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // Id 6 is the view model, id 1 the adapter and id 2 the click handler; any other id
        // returns false.
        if (6 == variableId) {
            setViewModel((com.bratalia.audioextraction.viewmodel.AppViewModel) variable);
        }
        else if (1 == variableId) {
            setAdapter((androidx.recyclerview.widget.RecyclerView.Adapter) variable);
        }
        else if (2 == variableId) {
            setClickHandler((com.bratalia.audioextraction.activity.MyAudioActivity.ClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.bratalia.audioextraction.viewmodel.AppViewModel ViewModel) {
        // Stores the value only: no dirty bit, notification or rebind follows, so nothing on
        // screen changes from this call.
        this.mViewModel = ViewModel;
    }
    @Override
    public void setAdapter(@Nullable androidx.recyclerview.widget.RecyclerView.Adapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // Bit 0x2 marks the adapter as changed, which the next executeBindings pass acts on.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setClickHandler(@Nullable com.bratalia.audioextraction.activity.MyAudioActivity.ClickHandler ClickHandler) {
        // Stores the handler without a rebind; nothing in this class reads it.
        this.mClickHandler = ClickHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = mAdapter;
        // 0xa is 0x8 | 0x2, so the adapter is applied on a full rebind or after setAdapter. For
        // example, after setAdapter, 0x2 & 0xa = 0x2, so audioList receives the adapter; a null
        // adapter is passed through as is.
        if ((dirtyFlags & 0xaL) != 0) {

            this.audioList.setAdapter(adapter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): adapter
        flag 3 (0x8L): null
    flag mapping end*/
}
