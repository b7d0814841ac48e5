package com.dalnolin.soundkit;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Holds one playable source, an id, a URI and its SoundParam, with fields fixed at construction.
 */
public class SoundItem {
    private final String id;
    private final SoundParam param;
    private final Uri uri;

    public SoundItem(String id, @NonNull Uri uri, SoundParam param) {
        this.id = id;
        this.uri = uri;
        this.param = param;
    }

    public String getId() {
        return id;
    }

    public SoundParam getParam() {
        return param;
    }

    public Uri getUri() {
        return uri;
    }

    @NonNull
    @Override
    public String toString() {
        return "SoundItem{" +
                "id='" + id + '\'' +
                ", uri=" + uri +
                ", param=" + param +
                '}';
    }

    public static final class Builder {
        private String id;
        private Uri uri;
        /**
         * Each builder starts with its own default SoundParam, so an item built without setParam
         * never has a null param.
         */
        private SoundParam param = new SoundParam.Builder().build();

        public SoundItem build() {
            // Decoding before encoding keeps an already percent-encoded URI from being encoded
            // twice. A null uri becomes the text "null" through the string concatenation. A uri
            // with a scheme ("file://", "content://") is kept as given; only a path is encoded.
            String text = Uri.decode("" + uri);
            return new SoundItem(id, text.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? uri : Uri.parse(Uri.encode(text)), param);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setParam(SoundParam param) {
            this.param = param;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }
    }
}
