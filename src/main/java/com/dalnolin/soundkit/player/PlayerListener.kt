package com.dalnolin.soundkit.player

/**
 * 音频播放回调
 *
 * AudioPlayer calls onPrepared(duration), onProgress, onCompleted and onFailed. The bottom player
 * overrides those four; the clip screen overrides onProgress, onFailed and the two that
 * onPrepared(duration) forwards to.
 */
interface PlayerListener {
    fun onPrepared() {}
    fun onDurationReady(duration: Int) {}

    fun onPrepared(duration: Int) {
        onPrepared()
        onDurationReady(duration)
    }
    fun onProgress(progress: Int) {}
    fun onCompleted() {}
    fun onFailed() {}
}
