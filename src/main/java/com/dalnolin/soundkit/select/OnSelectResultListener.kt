package com.dalnolin.soundkit.select

import com.bratalia.audioextraction.select.SelectMediaData

/**
 * Receives the picker's result, in tap order.
 */
interface OnSelectResultListener {
    fun onResult(result: ArrayList<SelectMediaData>)

    fun onCancel()
}
