/*
 * Wraps one MediaPlayer, created with the lazy singleton, and forwards its prepared, completion
 * and error callbacks to one listener as PlayerEvent values. A periodic progress tick goes to the
 * same listener. playFromPath and playFromDescriptor reset the player, set the source and prepare
 * it asynchronously, and the listener sees PREPARE once it can be started. Setting a listener
 * starts the progress loop on the main thread, and clearing the listener stops it.
 */
package com.dalnolin.soundkit.app

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import java.io.FileDescriptor

/**
 * 媒体播放管理（单例）
 *
 * Prepares one shared MediaPlayer and reports its events to a single listener. Playback starts
 * when the caller starts the player.
 */
class MediaPlayerManager private constructor() {

    enum class PlayerEvent { PREPARE, PROGRESS, COMPLETE, ERROR }

    companion object {
        /**
         * Created on the first getInstance; lazy's default mode makes that creation thread-safe.
         */
        private val manager by lazy { MediaPlayerManager() }

        fun getInstance(): MediaPlayerManager = manager
    }

    private val mediaPlayer = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    private var progressInterval = 1000L
    /**
     * Gets the event, this manager and the event's arguments. PREPARE, PROGRESS and COMPLETE pass
     * the MediaPlayer, and ERROR passes either the player with what and extra or the thrown
     * exception.
     */
    private var listener: ((PlayerEvent, MediaPlayerManager, Array<Any>) -> Unit)? = null

    // Runs while a listener is set; PROGRESS goes out only while playing.
    private val progressTask = object : Runnable {
        override fun run() {
            if (mediaPlayer.isPlaying) dispatch(PlayerEvent.PROGRESS, mediaPlayer)
            // Reposts itself every interval whether or not the player is playing, so only
            // removeCallbacks ends the loop.
            handler.postDelayed(this, progressInterval)
        }
    }

    init {
        mediaPlayer.setOnPreparedListener { dispatch(PlayerEvent.PREPARE, it) }
        mediaPlayer.setOnCompletionListener { dispatch(PlayerEvent.COMPLETE, it) }
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            dispatch(PlayerEvent.ERROR, mp, what, extra)
            // Returning true marks the error as handled, so MediaPlayer does not follow it with a
            // completion callback.
            true
        }
    }

    fun getMediaPlayer(): MediaPlayer = mediaPlayer

    fun playFromPath(path: String) = prepare { mediaPlayer.setDataSource(path) }

    fun playFromDescriptor(fileDescriptor: FileDescriptor) = prepare { mediaPlayer.setDataSource(fileDescriptor) }

    private fun prepare(setSource: () -> Unit) {
        // reset returns the player to its idle state, so a new source can be set whatever state it
        // was in.
        mediaPlayer.reset()
        try {
            setSource()
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // Reported later on the main thread, like the player's own errors.
            handler.post { dispatch(PlayerEvent.ERROR, e) }
        }
    }

    fun stop() {
        mediaPlayer.stop()
    }

    fun setProgressInterval(ms: Long): MediaPlayerManager {
        // Takes effect from the next tick; returns this for chaining.
        progressInterval = ms
        return this
    }

    fun setOnPlayerEventListener(listener: ((PlayerEvent, MediaPlayerManager, Array<Any>) -> Unit)?) {
        this.listener = listener
        // Removing first keeps a single progress loop running when one listener replaces another.
        handler.removeCallbacks(progressTask)
        if (listener != null) handler.postDelayed(progressTask, progressInterval)
    }

    private fun dispatch(event: PlayerEvent, vararg params: Any) {
        listener?.invoke(event, this, arrayOf(*params))
    }
}
