/*
 * Builds the settings screen binding and turns clicks on four text rows into calls on the
 * SettingActivity click handler. The constructor maps seven slots from the root and keeps the root
 * and rows as private fields. It also makes one ClickCallback per row, with ids 1 to 4, and then
 * marks the binding dirty. The first executeBindings attaches those callbacks, and each click
 * comes back through onCallbackClick, which picks the handler method by id. setClickHandler stores
 * the handler, flags it and notifies observers.
 */
package com.bratalia.audioextraction.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolin.soundkit.callback.ClickCallback;

/**
 * Routes the four setting rows through ClickCallback ids 1 to 4 into the SettingActivity click
 * handlers.
 */
public class ActivitySettingBindingImpl extends ActivitySettingBinding implements ClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 5 and 6, toolbar and versionText, are found by id. Slots 0 to 4 are the root and
        // the rows whose tags are cleared in the constructor.
        sViewsWithIds.put(2131231488, 5);
        sViewsWithIds.put(2131231489, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    /**
     * Made once in the constructor; each keeps this binding and its id, so the same four listeners
     * serve for the binding's whole life.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public ActivitySettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root, the four tagged rows and the two views mapped by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivitySettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only toolbar and versionText go to the base class; the root and rows stay private to
        // this class.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        // Each tagged view's tag is cleared once it is captured; setRootTag then stores this
        // binding on the root.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickCallback(this, 1);
        mCallback2 = new ClickCallback(this, 2);
        mCallback3 = new ClickCallback(this, 3);
        mCallback4 = new ClickCallback(this, 4);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 1, which installs the listeners on the next executeBindings.
                mDirtyFlags = 0x2L;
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
        // Id 2 is the click handler; other ids return false and leave the binding unchanged.
        boolean variableSet = true;
        if (2 == variableId) {
            setClickHandler((com.bratalia.audioextraction.activity.SettingActivity.SettingClickHandlers) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable com.bratalia.audioextraction.activity.SettingActivity.SettingClickHandlers ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // The callbacks read mClickHandler when clicked, so replacing the handler needs no
            // rebind.
            mDirtyFlags |= 0x1L;
        }
        // Tells property observers that the clickHandler property, id 2, changed.
        notifyPropertyChanged(2);
        // With only bit 0 set the scheduled pass does nothing: for example, flags 0x1 skip the
        // listener block. A handler set before the first pass leaves 0x3, and the listeners are
        // attached in that pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 local fields, so no field change ever leads to a rebind.
        return false;
    }

    @Override
    public final void onCallbackClick(int __internalCloneId, android.view.View view) {
        // 1 openAgreement, 2 openIcp, 3 openPrivacyPolicy, 4 sendFeedback. With a null handler
        // every click is ignored.
        com.bratalia.audioextraction.activity.SettingActivity.SettingClickHandlers clickHandler = mClickHandler;
        // Reading the field once into a local means the null check and the call below use the same
        // handler.
        if (clickHandler == null) {
            return;
        }
        // Ids other than 1 to 4 match no case and call nothing.
        switch(__internalCloneId) {
            case 1: {
                clickHandler.openAgreement(view);
                break;
            }
            case 2: {
                clickHandler.openIcp(view);
                break;
            }
            case 3: {
                clickHandler.openPrivacyPolicy(view);
                break;
            }
            case 4: {
                clickHandler.sendFeedback(view);
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so bits set after this point wait
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only on the bit set by invalidateAll, so they are attached once.
        if ((dirtyFlags & 0x2L) != 0) {

            // Rows 1 to 4 get callbacks 1 to 4; for example, a click on mboundView3 reaches
            // openPrivacyPolicy through id 3.
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView2.setOnClickListener(mCallback2);
            this.mboundView3.setOnClickListener(mCallback3);
            this.mboundView4.setOnClickListener(mCallback4);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): null
    flag mapping end*/
}
