package com.dalnolin.soundkit.callback;

import android.view.View;

/**
 * Click listener of a binding: hands its id and the clicked view to the Listener.
 */
public final class ClickCallback implements View.OnClickListener {
    private final Listener mListener;
    private final int mSourceId;

    public ClickCallback(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        mListener.onCallbackClick(mSourceId, view);
    }

    public interface Listener {
        void onCallbackClick(int sourceId, View view);
    }
}
