/*
 * Holds the picker's options as a fluent builder: each setter returns this so calls can chain, and
 * the picker reads them back through the getters. Multi-select is the default, and
 * setMultiSelect(false) stores modeSingle, which isSingleMode compares against.
 */
package com.dalnolin.soundkit.select;

import com.dalnolin.soundkit.media.MediaTypeChecker;

/**
 * The media picker's options, set by its caller before SelectManager.start.
 */
public class SelectConfig {
    private int mode = MediaTypeChecker.modeMulti();
    private boolean autoReturn;
    /**
     * maxCount and minCount have no setters here, so every config allows 1 to 9 items.
     */
    private int maxCount = 9;
    private int minCount = 1;
    /** Mime type prefix to list; null lists every type. */
    private String mimeTypes;
    private OnSelectResultListener listener;

    public SelectConfig setMultiSelect(boolean multiSelect) {
        this.mode = multiSelect ? MediaTypeChecker.modeMulti() : MediaTypeChecker.modeSingle();
        return this;
    }

    public SelectConfig setAutoReturn(boolean autoReturn) {
        this.autoReturn = autoReturn;
        return this;
    }

    public SelectConfig setMimeTypes(String mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public SelectConfig setCallback(OnSelectResultListener listener) {
        this.listener = listener;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public boolean isSingleMode() {
        return mode == MediaTypeChecker.modeSingle();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    public String getMimeTypes() {
        return mimeTypes;
    }

    public OnSelectResultListener getListener() {
        return listener;
    }
}
