package com.dalnolin.soundkit.listener

import android.view.View
import com.bratalia.audioextraction.bean.MediaData

/**
 * Taps on an audio list row: the row itself, its play mark and its more button.
 */
interface OnAudioItemClickListener {
    fun onItemClick(view: View, data: MediaData)
    fun onPlayClick(view: View, data: MediaData)
    fun onMoreClick(view: View, data: MediaData)
}
