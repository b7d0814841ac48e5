/*
 * Makes MediaScannerConnection.scanFile run the framework's real static method under Robolectric,
 * so a scan reaches the media store's "scan_file" call with the paths, mime types and callback
 * unchanged.
 */
package com.bratalia.audioextraction;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaScannerConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** The device's scanner: Robolectric's own shadow only records the paths; this runs the framework's scan (the media store's "scan_file"). */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        reflector(Real.class).scanFile(context, paths, mimeTypes, callback);
    }

    @ForType(MediaScannerConnection.class)
    interface Real {
        @Static @Direct
        void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback);
    }
}
