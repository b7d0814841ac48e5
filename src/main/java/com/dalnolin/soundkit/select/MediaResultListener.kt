package com.dalnolin.soundkit.select

import com.bratalia.audioextraction.select.SelectMediaData

/**
 * Receives the media loaded for the picker, or an error message.
 */
interface MediaResultListener {
    fun onResult(result: List<SelectMediaData>)

    fun onError(msg: String)
}
