package com.dalnolin.soundkit.player

/**
 * 音频播放回调
 *
 * AudioPlayer calls onPrepared(duration), onProgress, onCompleted and onFailed. The bottom player
 * overrides onPrepared(duration); the clip screen overrides the two it forwards to.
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
