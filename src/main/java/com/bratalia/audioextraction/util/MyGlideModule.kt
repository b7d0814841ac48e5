/*
 * Declares the app's Glide module, which takes all its behavior unchanged from BaseGlideModule.
 */
package com.bratalia.audioextraction.util

import com.dalnolin.soundkit.glide.BaseGlideModule

class MyGlideModule : BaseGlideModule()
