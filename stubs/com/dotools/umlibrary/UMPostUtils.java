// Stand-in for the analytics SDK (com.dotools.umlibrary, not served): events are only logged.
package com.dotools.umlibrary;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMPostUtils {

    private static final String TAG = "UMPostUtils";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEventMap(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }

    public static void onActivityResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onActivityPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
