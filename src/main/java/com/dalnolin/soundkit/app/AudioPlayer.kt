/*
 * Wraps the shared MediaPlayerManager in one app-wide player that remembers which path is playing
 * and whether it was paused. play rebinds the event callback and starts playback; events from the
 * manager then flow through onPlayerEvent to the single PlayerListener and to the currentPath
 * LiveData, which observers read as the playing path, with an empty string after completion or
 * release. pause, resume, stop and release change the player and the paused flag together. Two
 * helpers format seconds and byte counts for display.
 */
package com.dalnolin.soundkit.app

import android.media.MediaPlayer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalnolin.soundkit.player.PlayerListener
import java.io.FileDescriptor
import java.text.DecimalFormat

/**
 * 音频播放器类
 *
 * 提供音频播放功能
 */
class AudioPlayer {

    companion object {
        /**
         * 单例实例
         */
        @Volatile
        private var instance: AudioPlayer? = null

        /**
         * 获取单例实例（双重检查加锁）
         *
         * @return AudioPlayer 单例实例
         */
        fun getInstance(): AudioPlayer {
            // Double-checked locking: the volatile field lets the unlocked check skip the lock
            // once the instance exists, and the second check inside the lock stops two threads
            // from each creating one.
            if (instance == null) {
                synchronized(AudioPlayer::class.java) {
                    if (instance == null) {
                        instance = AudioPlayer()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 音频播放回调接口
     */
    private var listener: PlayerListener? = null

    /**
     * 当前播放的音频路径 LiveData
     */
    private val currentPath = MutableLiveData<String>()

    /**
     * 播放器是否已暂停
     */
    private var paused = false

    /**
     * 获取当前播放的音频路径 LiveData
     *
     * @return LiveData<String> 当前播放路径
     */
    fun getCurrentPath(): LiveData<String> = currentPath

    /**
     * 获取当前播放的音频路径值
     *
     * @return 当前播放路径，如果未播放则返回空字符串或 null
     */
    fun getCurrentPathValue(): String? = currentPath.value

    /**
     * 检查播放器是否已暂停
     *
     * @return true 表示已暂停，false 表示未暂停
     */
    fun isPaused(): Boolean = paused

    /**
     * 检查播放器是否正在播放
     *
     * @return true 表示正在播放，false 表示未播放
     */
    fun isPlaying(): Boolean = MediaPlayerManager.getInstance().getMediaPlayer().isPlaying()

    /**
     * 播放音频
     *
     * @param path 音频路径
     * @param fileDescriptor 文件描述符（可选，优先使用）
     */
    fun play(path: String, fileDescriptor: FileDescriptor?) {
        // Stops the current sound first, so the new source starts from a stopped player.
        if (isPlaying()) {
            MediaPlayerManager.getInstance().getMediaPlayer().stop()
        }
        // The callback is bound again on each play because release clears it with null.
        bindPlayerCallback()
        // When a descriptor is given it is what gets played, and path is only recorded as the
        // current path.
        if (fileDescriptor != null) {
            MediaPlayerManager.getInstance().playFromDescriptor(fileDescriptor)
        } else {
            MediaPlayerManager.getInstance().playFromPath(path)
        }
        // LiveData.setValue must run on the main thread, so play has to be called from it.
        currentPath.value = path
        paused = false
    }

    /**
     * 暂停播放
     */
    fun pause() {
        MediaPlayerManager.getInstance().getMediaPlayer().pause()
        // isPaused reads only this flag, so it is true after pause and false again after play,
        // resume, stop, completion or release.
        paused = true
    }

    /**
     * 停止播放
     */
    fun stop() {
        MediaPlayerManager.getInstance().stop()
        paused = false
    }

    /**
     * 绑定播放器回调
     */
    private fun bindPlayerCallback() {
        MediaPlayerManager.getInstance().setProgressInterval(1000).setOnPlayerEventListener(::onPlayerEvent)
    }

    /**
     * 播放器事件回调
     *
     * @param event 播放器事件类型
     * @param player 播放器实例
     * @param params 事件参数
     */
    private fun onPlayerEvent(
        event: MediaPlayerManager.PlayerEvent,
        player: MediaPlayerManager,
        params: Array<Any>
    ) {
        when (event) {
            MediaPlayerManager.PlayerEvent.PROGRESS -> {
                // currentPosition is in milliseconds, so the listener gets progress in
                // milliseconds at each PROGRESS event.
                val position = player.getMediaPlayer().currentPosition
                listener?.onProgress(position)
            }
            MediaPlayerManager.PlayerEvent.COMPLETE -> {
                paused = false
                listener?.onCompleted()
                // Cleared after the listener runs, so observers see an empty path once playback
                // has finished.
                currentPath.value = ""
            }
            MediaPlayerManager.PlayerEvent.PREPARE -> {
                // The PREPARE event carries the prepared MediaPlayer as its first parameter; its
                // duration in milliseconds goes to the listener.
                listener?.onPrepared((params[0] as MediaPlayer).duration)
            }
            MediaPlayerManager.PlayerEvent.ERROR -> {
                listener?.onFailed()
            }
            else -> {}
        }
    }

    /**
     * 恢复播放
     */
    fun resume() {
        MediaPlayerManager.getInstance().getMediaPlayer().start()
        paused = false
    }

    /**
     * 跳转到指定位置播放
     *
     * @param position 播放位置（毫秒）
     */
    fun seekTo(position: Int) {
        MediaPlayerManager.getInstance().getMediaPlayer().seekTo(position)
    }

    /**
     * 设置播放回调监听器
     *
     * @param listener 播放回调接口
     */
    fun setListener(listener: PlayerListener) {
        this.listener = listener
    }

    /**
     * 释放播放器资源
     */
    fun release() {
        currentPath.value = ""
        paused = false
        if (MediaPlayerManager.getInstance().getMediaPlayer() != null) {
            if (MediaPlayerManager.getInstance().getMediaPlayer().isPlaying) {
                MediaPlayerManager.getInstance().getMediaPlayer().stop()
            }
            MediaPlayerManager.getInstance().getMediaPlayer().reset()
        }
        // Passing null unhooks onPlayerEvent, so no later event reaches the listener until play
        // binds it again.
        MediaPlayerManager.getInstance().setProgressInterval(1000).setOnPlayerEventListener(null)
    }

    /**
     * 格式化时间
     *
     * @param seconds 秒数
     * @return 格式化后的时间字符串
     */
    fun formatTime(seconds: Int): String {
        // Example: 45 gives "00:45", 7 gives "00:07", and 125 is 2 minutes and 5 seconds, "02:05";
        // minutes are never split into hours, so 3725 gives "62:05".
        return if (seconds < 60) {
            "00:${if (seconds < 10) "0$seconds" else seconds}"
        } else {
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            "${if (minutes < 10) "0$minutes" else minutes}:${if (remainingSeconds < 10) "0$remainingSeconds" else remainingSeconds}"
        }
    }

    /**
     * 格式化文件大小
     *
     * @param size 文件大小（字节）
     * @return 格式化后的大小字符串
     */
    fun formatSize(size: Long): String {
        // "#.00" always prints two decimals, and each unit is 1024 times the last: 1536 bytes is
        // 1.5 KB, shown as "1.50KB", and 3145728 bytes is shown as "3.00MB".
        val decimalFormat = DecimalFormat("#.00")
        return if (size == 0L) {
            "0B"
        } else if (size < 1024) {
            "${decimalFormat.format(size.toDouble())}B"
        } else if (size < 1048576) {
            "${decimalFormat.format(size.toDouble() / 1024)}KB"
        } else if (size < 1073741824) {
            "${decimalFormat.format(size.toDouble() / 1048576)}MB"
        } else {
            "${decimalFormat.format(size.toDouble() / 1073741824)}GB"
        }
    }
}
