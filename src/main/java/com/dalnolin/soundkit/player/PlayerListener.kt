package com.dalnolin.soundkit.player

/**
 * 音频播放回调
 *
 * AudioPlayer calls onPrepared(duration), onProgress, onCompleted and onFailed. The bottom player
 * (AudioPlayCallback) overrides those; the clip screen overrides the names they forward to.
 */
interface PlayerListener {
    fun onPrepared() {}
    fun onDurationReady(duration: Int) {}
    fun onProgressChanged(position: Int) {}
    fun onLoadFailed() {}

    fun onPrepared(duration: Int) {
        onPrepared()
        onDurationReady(duration)
    }
    fun onProgress(progress: Int) = onProgressChanged(progress)
    fun onCompleted() {}
    fun onFailed() = onLoadFailed()
}
