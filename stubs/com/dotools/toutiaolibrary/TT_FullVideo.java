// Stand-in for the ad SDK's full-screen video ad (com.dotools.toutiaolibrary, not served): no ad is
// ever served, so every load reports an error, posted like the SDK's own callbacks.
package com.dotools.toutiaolibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.fullvideo.FullVideo_API_TT;

public class TT_FullVideo {

    public void LoadTTFullVideo(Activity activity, String codeId, int orientation,
            FullVideo_API_TT.TTFullVideoListener listener) {
        Log.d("TT_FullVideo", "load " + codeId + ": no ad is served");
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "no ad"));
    }

    public void show(Activity activity) {
    }
}
