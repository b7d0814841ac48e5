package com.dalnolin.soundkit.media;

/**
 * Mime type checks and the picker's mode and type constants.
 */
public class MediaTypeChecker {
    private static final String IMAGE = "image/";
    private static final String VIDEO = "video/";
    private static final String AUDIO = "audio/";

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith(IMAGE);
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith(VIDEO);
    }

    /** Video and audio have a duration, images do not. */
    public static boolean hasDuration(String mimeType) {
        return isVideo(mimeType) || (mimeType != null && mimeType.startsWith(AUDIO));
    }

    public static int modeSingle() {
        return 1;
    }

    public static int modeMulti() {
        return 2;
    }

    /** The mime type prefix of every video type. */
    public static String ofVideo() {
        return VIDEO;
    }
}
