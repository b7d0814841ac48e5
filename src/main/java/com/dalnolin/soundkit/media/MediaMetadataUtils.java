/*
 * Reads one metadata field from media at a Uri with a fresh MediaMetadataRetriever per call;
 * getMimeType and getDuration are thin readers over extractMetadata.
 */
package com.dalnolin.soundkit.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class MediaMetadataUtils {

    public static String getMimeType(Context context, Uri uri) {
        return extractMetadata(context, uri, MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
    }

    /**
     * Release runs whether or not reading succeeded, and its runtime errors are dropped so they
     * cannot mask the result.
     */
    public static String extractMetadata(Context context, Uri uri, int type) {
        try {
            MediaMetadataRetriever parser = new MediaMetadataRetriever();
            try {
                parser.setDataSource(context, uri);
                return parser.extractMetadata(type);
            } finally {
                try {
                    parser.release();
                } catch (RuntimeException e) {
                    // Ignore failures while cleaning up.
                }
            }
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, so the
            // caller gets the original throwable.
            throw sneakyThrow(t);
        }
    }

    public static long getDuration(Context context, Uri uri) {
        String durationStr = extractMetadata(context, uri, MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Duration arrives as millisecond text; missing metadata gives 0, and non-numeric text
        // makes parseLong throw.
        return durationStr != null ? Long.parseLong(durationStr) : 0;
    }

    // Rethrows any throwable (including checked ones from release()) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
