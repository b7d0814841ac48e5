package com.dalnolin.soundkit.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module base; Glide's defaults are kept.
 */
public class BaseGlideModule extends AppGlideModule {
}
