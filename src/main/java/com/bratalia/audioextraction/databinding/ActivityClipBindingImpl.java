/*
 * Binds the clip screen layout: it resolves the layout's views into numbered slots, attaches seven
 * click listeners that forward to whichever ClipActionHandler is current, and tracks pending work
 * with dirty bits. Construction runs mapBindings, hands the resolved views to the base class, and
 * creates one ClickCallback for each id from 1 to 7 with this object as listener. It then calls
 * invalidateAll so the next executeBindings pass attaches the listeners. Each click arrives in
 * onCallbackClick, which switches on the callback id and reads mClickHandler at that moment, so
 * replacing the handler later needs no re-attachment.
 */
package com.bratalia.audioextraction.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolin.soundkit.callback.ClickCallback;

public class ActivityClipBindingImpl extends ActivityClipBinding implements ClickCallback.Listener {

    /**
     * No included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps layout view ids to slots 8 to 29 of the bindings array; slots 0 to 7 are not listed
        // here and are resolved from view tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131230847, 8);
        sViewsWithIds.put(2131230853, 9);
        sViewsWithIds.put(2131230855, 10);
        sViewsWithIds.put(2131230946, 11);
        sViewsWithIds.put(2131231175, 12);
        sViewsWithIds.put(2131231022, 13);
        sViewsWithIds.put(2131230876, 14);
        sViewsWithIds.put(2131231183, 15);
        sViewsWithIds.put(2131230852, 16);
        sViewsWithIds.put(2131231152, 17);
        sViewsWithIds.put(2131231151, 18);
        sViewsWithIds.put(2131231178, 19);
        sViewsWithIds.put(2131230948, 20);
        sViewsWithIds.put(2131230951, 21);
        sViewsWithIds.put(2131230950, 22);
        sViewsWithIds.put(2131230952, 23);
        sViewsWithIds.put(2131230949, 24);
        sViewsWithIds.put(2131230954, 25);
        sViewsWithIds.put(2131230955, 26);
        sViewsWithIds.put(2131230953, 27);
        sViewsWithIds.put(2131231179, 28);
        sViewsWithIds.put(2131230848, 29);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView7;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ActivityClipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Resolves the views into an Object array indexed by slot; the size of 30 must exceed the
        // highest slot used, 29, or the later casts would index past the end.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private ActivityClipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because nothing here is observed; each cast picks the slot for one
        // base-class parameter, so slot 29 becomes the EditText and slot 12 the RangeSeekBar.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[8]
            , (android.widget.EditText) bindings[29]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[16]
            , (androidx.appcompat.widget.Toolbar) bindings[9]
            , (com.bratalia.audioextraction.view.EditVideoClipLayout) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.SeekBar) bindings[24]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[23]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.SeekBar) bindings[27]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.SeekBar) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (com.bratalia.audioextraction.view.RangeSeekBar) bindings[12]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageView) bindings[4]
            );
        // Clears the tags that mapBindings used to find the tag-resolved views in slots 0 to 7.
        this.previewButton.setTag(null);
        this.cutButton.setTag(null);
        this.deleteButton.setTag(null);
        this.saveButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView7 = (android.widget.Button) bindings[7];
        this.mboundView7.setTag(null);
        this.playIcon.setTag(null);
        this.closeButton.setTag(null);
        // Records this binding on the root view so it can be looked up from the root later.
        setRootTag(root);
        // listeners
        mCallback6 = new ClickCallback(this, 6);
        mCallback3 = new ClickCallback(this, 3);
        mCallback1 = new ClickCallback(this, 1);
        mCallback7 = new ClickCallback(this, 7);
        mCallback5 = new ClickCallback(this, 5);
        mCallback4 = new ClickCallback(this, 4);
        mCallback2 = new ClickCallback(this, 2);
        // Without this call the 0x2 bit would never be set on its own, and the listeners would
        // only be attached because of the initial all-ones value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: it replaces the initial all-ones value, and
                // any pending 0x1 bit, with the single full-rebind bit.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings rather than running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings pass clears the flags, and again
        // after any setter call or invalidateAll.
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
        // Id 2 is the only variable this layout accepts; any other id returns false and leaves
        // state untouched, and a value of the wrong type for id 2 throws ClassCastException at the
        // cast.
        if (2 == variableId) {
            setClickHandler((com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler ClickHandler) {
        // The field is written before the dirty bit is set, so any rebind triggered by the bit
        // sees the new handler.
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Bit 0x1 marks the handler as changed, but executeBindings tests only 0x2, so the
            // rebind attaches nothing and the callbacks simply pick up the new handler on the next
            // click.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 2, the same id that setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }

    @Override
    public final void onCallbackClick(int __internalCloneId, android.view.View view) {
        // Dispatches on the callback id; each case copies the handler into a local once so the
        // null check and the call see the same object, and a null handler means the click is
        // ignored. For example, a tap on cutButton carries id 1 and reaches onPlayClick.
        switch(__internalCloneId) {
            case 1: {
                // clickHandler
                com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler clickHandler = mClickHandler;
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;



                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {


                    clickHandler.onPlayClick(view);
                }
                break;
            }
            case 2: {
                // clickHandler
                com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler clickHandler = mClickHandler;
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;



                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {




                    // Id 2 comes from saveButton and passes true; id 4, from closeButton, makes
                    // the same call with false.
                    clickHandler.onMinusSecondToggled(view, true);
                }
                break;
            }
            case 3: {
                // clickHandler
                com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler clickHandler = mClickHandler;
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;



                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {




                    // Id 3 comes from deleteButton and passes true; id 5, from playIcon, passes
                    // false to the same method.
                    clickHandler.onAddSecondToggled(view, true);
                }
                break;
            }
            case 4: {
                // clickHandler
                com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler clickHandler = mClickHandler;
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;



                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {




                    clickHandler.onMinusSecondToggled(view, false);
                }
                break;
            }
            case 5: {
                // clickHandler
                com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler clickHandler = mClickHandler;
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;



                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {




                    clickHandler.onAddSecondToggled(view, false);
                }
                break;
            }
            case 6: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler clickHandler = mClickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {


                    // Id 6 comes from previewButton.
                    clickHandler.onClearClick(view);
                }
                break;
            }
            case 7: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                com.bratalia.audioextraction.activity.ClipAudioActivity.ClipActionHandler clickHandler = mClickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {


                    // Id 7 comes from the Button in slot 7.
                    clickHandler.onSaveClick(view);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes the snapshot and resets the flags under the lock, so a bit set by another
            // thread after this point survives for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Passes after invalidateAll and on the initial all-ones value, but a handler change alone
        // skips it (0x1 & 0x2 = 0), so listeners are attached once rather than on every handler
        // change.
        if ((dirtyFlags & 0x2L) != 0) {

            // Each view is paired with a fixed callback id here; changing a pairing changes which
            // handler method that view triggers.
            this.previewButton.setOnClickListener(mCallback6);
            this.cutButton.setOnClickListener(mCallback1);
            this.deleteButton.setOnClickListener(mCallback3);
            this.saveButton.setOnClickListener(mCallback2);
            this.mboundView7.setOnClickListener(mCallback7);
            this.playIcon.setOnClickListener(mCallback5);
            this.closeButton.setOnClickListener(mCallback4);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): null
    flag mapping end*/
}
