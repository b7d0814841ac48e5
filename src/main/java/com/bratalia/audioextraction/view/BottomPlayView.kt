/*
 * Shows a bottom bar that plays one MediaData item through the shared AudioPlayer singleton, with
 * a seek bar that follows and controls the playback position. Each item passed to setDataToView
 * either toggles pause and resume when it matches the current path, or fills in its name, size and
 * duration, installs a PlaybackCallback and starts playing it. The callback turns the player's
 * millisecond values into whole seconds for the seek bar, and SeekBarListener turns them back into
 * milliseconds when the user releases the thumb. Changes in playback state reach the host through
 * BottomPlayListener, and dismiss releases the player and hides the bar.
 */
package com.bratalia.audioextraction.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import com.dalnolin.soundkit.app.AudioPlayer
import com.dalnolin.soundkit.player.PlayerListener
import com.bratalia.audioextraction.R
import com.bratalia.audioextraction.base.BaseVMView
import com.bratalia.audioextraction.bean.MediaData
import com.bratalia.audioextraction.databinding.BottomPlayItemBinding

/**
 * 底部播放视图
 *
 */
class BottomPlayView : BaseVMView<MediaData, BottomPlayItemBinding> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 点击播放监听
     */
    private var listener: BottomPlayListener? = null

    private val seekListener = SeekBarListener()

    /**
     * 关闭播放
     */
    fun dismiss() {
        AudioPlayer.getInstance().release()
        listener?.onStopped()
        visibility = GONE
    }

    fun setOnBottomPlayViewClickListener(click: BottomPlayListener) {
        listener = click
    }

    override fun setDataToView(data: MediaData) {
        // The same path while playing pauses it, and the same path while paused resumes it. Any
        // other case, meaning a new path or the current path in neither state, starts playback
        // from scratch.
        if (data.path == AudioPlayer.getInstance().getCurrentPathValue() && AudioPlayer.getInstance().isPlaying()) {
            // 如果正在播放，则点击暂停
            AudioPlayer.getInstance().pause()
            listener?.onChange()
        } else if (data.path == AudioPlayer.getInstance().getCurrentPathValue() && AudioPlayer.getInstance().isPaused()) {
            AudioPlayer.getInstance().resume()
            listener?.onChange()
        } else {
            dataBinding!!.let{
                it.seekBar.setOnSeekBarChangeListener(seekListener)
                it.playIcon.setOnClickListener { onCloseClick(this@BottomPlayView) }
                visibility = VISIBLE
                it.durationView.text = data.fileName
                it.titleView.text = (AudioPlayer.getInstance().formatSize(data.size)
                    + "/"
                    + AudioPlayer.getInstance().formatTime((data.duration / 1000).toInt()))

                // The player's listener is replaced before play is called, so this binding's seek
                // bar gets the new item's callbacks.
                AudioPlayer.getInstance().setListener(PlaybackCallback(it, this))

                // A content URI, when present, is opened read-only and its descriptor is passed to
                // play along with the path. Without a URI, null is passed.
                val fileDescriptor = data.uri?.let { uri ->
                    context.contentResolver.openFileDescriptor(uri, "r")
                }
                AudioPlayer.getInstance().play(data.path!!, fileDescriptor?.fileDescriptor)
                fileDescriptor?.close()

            }

        }
    }

    private class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Seek bar units are seconds, so a thumb released at 42 seeks to 42000 ms.
            AudioPlayer.getInstance().seekTo(seekBar.progress * 1000)
        }
    }

    private class PlaybackCallback(
        private val binding: BottomPlayItemBinding,
        private val view: BottomPlayView
    ) : PlayerListener {
        override fun onCompleted() {
            binding.seekBar.progress = 0
            view.listener?.onStopped()
        }

        override fun onFailed() {
            AudioPlayer.getInstance().release()
            view.listener?.onFailed()
        }

        override fun onPrepared(duration: Int) {
            // A 185400 ms track gives a max of 185, because integer division drops the remainder.
            binding.seekBar.max = duration / 1000
            AudioPlayer.getInstance().resume()
        }

        override fun onProgress(progress: Int) {
            binding.seekBar.progress = progress / 1000
        }
    }

    //播放状态监听
    interface BottomPlayListener {
        fun onStopped()
        fun onFailed()
        fun onChange()
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_play_item
    }

    private fun onCloseClick(bottomPlayView: BottomPlayView) {
        bottomPlayView.dismiss()
    }
}
