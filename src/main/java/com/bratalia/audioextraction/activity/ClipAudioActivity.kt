/*
 * Trims one audio file and exports it. The screen takes a path, an optional content URI and a
 * delete flag from the intent, and plays the audio through the shared AudioPlayer singleton.
 * Player callbacks size the seek bars and set the initial trim end. The clip layout then updates
 * trimStart and trimEnd, and the fade seek bars set fade lengths in seconds. Saving checks these
 * fields, asks for a format and renders the range with SoundKit into the app's external Music
 * directory. It then publishes the result to MediaStore and, after a delay, opens MyAudioActivity.
 */
package com.bratalia.audioextraction.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import com.dalnolin.soundkit.SoundItem
import com.dalnolin.soundkit.SoundKit
import com.dalnolin.soundkit.SoundParam
import com.dalnolin.soundkit.app.AudioFileManager
import com.dalnolin.soundkit.app.AudioPlayer
import com.dalnolin.soundkit.app.DialogHelper
import com.dalnolin.soundkit.app.TimeFormatter
import com.dalnolin.soundkit.player.PlayerListener
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.audioextraction.R
import com.bratalia.audioextraction.base.BaseDataBindingActivity
import com.bratalia.audioextraction.databinding.ActivityClipBinding
import com.bratalia.audioextraction.view.EditVideoClipLayout
import com.bratalia.audioextraction.viewmodel.AppViewModel

/**
 * 音频剪辑界面
 */
class ClipAudioActivity : BaseDataBindingActivity<ActivityClipBinding>() {
    /**
     * Required source path: initData leaves through onBackPressed when it is absent, and later
     * code dereferences it with !!.
     */
    private var editDataPath: String? = null
    /**
     * Optional content URI. It is opened to hand the player a file descriptor, and it is passed
     * along when the source is deleted.
     */
    private var editDataUri: Uri? = null
    /**
     * When set, the source is deleted either on back press or after a successful export.
     */
    private var deleteSource = false
    private lateinit var clipsLayout: EditVideoClipLayout
    private var viewModel: AppViewModel? = null
    /**
     * Fade lengths in whole seconds, copied from the seek bars only when a drag ends. They are
     * multiplied by 1000 for validation and rendering.
     */
    private var fadeInTime: Long = 0
    private var fadeOutTime: Long = 0
    /**
     * trimEnd is first set to the player duration in milliseconds. Both fields are then
     * overwritten by the clip layout's range callback, and showFormatPicker treats their
     * difference as milliseconds.
     */
    private var trimStart = 0.0
    private var trimEnd = 0.0
    /**
     * The extension is handed to the format dialog, and the file name prefills the name field.
     */
    private var sourceExtension: String = ""
    private var sourceName: String = ""
    override val layoutRes: Int
        get() = R.layout.activity_clip

    override fun initData() {
        editDataPath = intent.getStringExtra("edit_data_path")
        intent.getStringExtra("edit_data_uri")?.let {
            editDataUri = Uri.parse(it)
        }
        deleteSource = intent.getBooleanExtra("is_delete", false)

        // Nothing else is wired when no path was passed.
        if (editDataPath == null) {
            onBackPressed()
            return
        }

        sourceExtension = AudioFileManager.getExtension(editDataPath!!)
        sourceName = AudioFileManager.getFileName(editDataPath!!)

        // Layout data binding routes button and toggle events to ClipActionHandler.
        binding.clickHandler = ClipActionHandler()
        clipsLayout = binding.clipLayout

        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.nameEdit.setText(sourceName)

        //淡入时间拖动
        binding.startSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // The label follows the thumb live, while fadeInTime changes only in
                // onStopTrackingTouch.
                binding.endTimeText.text = "${seekBar.progress}s"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                fadeInTime = seekBar.progress.toLong()
            }
        })

        //淡出时间拖动
        binding.endSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                binding.totalTimeText.text = "${seekBar.progress}s"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                fadeOutTime = seekBar.progress.toLong()
            }
        })

        //语音条
        binding.fadeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The player seeks once, on release, not on every progress change.
                AudioPlayer.getInstance().seekTo(seekBar.progress)
            }
        })

        clipsLayout.setListener(object : EditVideoClipLayout.ClipListener {
            // Moving the start edge seeks playback to it and mirrors the position on the progress
            // bar and time text.
            override fun onStartChanged(position: Long) {
                AudioPlayer.getInstance().seekTo(position.toInt())
                binding.fadeSeekBar.progress = position.toInt()
                binding.hintText.text = TimeFormatter.formatDuration(binding.fadeSeekBar.progress.toLong())
            }

            // Range changes only store the values and do not seek.
            override fun onRangeChanged(leftPercent: Double, rightPercent: Double) {
                trimStart = leftPercent
                trimEnd = rightPercent
            }
        })

        AudioPlayer.getInstance().setListener(object : PlayerListener {
            override fun onPrepared() {
                binding.cutButton.setImageResource(R.drawable.ic_play)
            }

            override fun onDurationReady(duration: Int) {
                binding.fadeSeekBar.max = duration
                // Short clips cap each fade at half the duration in whole seconds. For example,
                // 7000 ms gives 7000/2/1000 = 3 with integer division. For longer clips, the
                // maxima are left unchanged.
                if (duration <= 10000) {
                    val maxSecond = duration / 2 / 1000
                    binding.startSeekBar.max = maxSecond
                    binding.endSeekBar.max = maxSecond
                }
                trimEnd = duration.toDouble()
                clipsLayout.setDuration(duration.toLong())
                DialogHelper.dismissDialog()
            }

            override fun onProgress(position: Int) {
                binding.fadeSeekBar.progress = position
                binding.hintText.text = TimeFormatter.formatDuration(binding.fadeSeekBar.progress.toLong())
            }

            // A load failure releases the player and closes the screen.
            override fun onFailed() {
                DialogHelper.dismissDialog()
                Toast.makeText(this@ClipAudioActivity, "抱歉加载音频错误 请重试", Toast.LENGTH_SHORT).show()
                AudioPlayer.getInstance().release()
                finish()
            }
        })

        // Loading is deferred 300 ms, after all the listeners above are registered.
        postDelayedSafe({ loadAudioSource() }, 300)
    }

    override fun initView() {
        viewModel = getViewModel(AppViewModel::class.java)
    }

    /**
     * The screen is finished first, then the source is deleted if requested, then the shared
     * player is released.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        editDataPath?.let { if (deleteSource) AudioFileManager.deleteMedia(applicationContext, it, editDataUri) }
        AudioPlayer.getInstance().release()
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * The icon shows the next action: ic_play after pausing, ic_pause after starting. A player
     * that is not playing, whether paused or not, goes through resume() before the icon changes.
     */
    private fun togglePlayback() {
        val player = AudioPlayer.getInstance()
        if (player.isPlaying()) {
            binding.cutButton.setImageResource(R.drawable.ic_play)
            player.pause()
        } else {
            player.resume()
            binding.cutButton.setImageResource(R.drawable.ic_pause)
        }
    }

    private fun loadAudioSource() {
        // With a URI, the descriptor is opened read-only and closed as soon as play returns. With
        // no URI, the player receives only the path.
        val fileDescriptor = editDataUri?.let { contentResolver.openFileDescriptor(it, "r") }
        AudioPlayer.getInstance().play(editDataPath!!, fileDescriptor?.fileDescriptor)
        fileDescriptor?.close()
    }

    private fun exportAudio(startTime: Double, endTime: Double, format: String, newName: String) {
        // Playback stops before rendering, including when the name check below returns early.
        AudioPlayer.getInstance().release()

        val outputDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath + "/"
        val outputPath = outputDir + newName + "." + format
        // The name clash check looks up newName.format under AudioFileManager.getOutputDir().
        if (AudioFileManager.fileExists(AudioFileManager.getOutputDir() + newName + "." + format)) {
            Toast.makeText(applicationContext, "文件名已存在", Toast.LENGTH_SHORT).show()
            return
        }

        val info = AudioFileManager.getAudioInfoFromPath(editDataPath!!)
        // Missing format keys fall back to 128000 bps, 1 channel and 44100 Hz.
        val bitrate = if (info.containsKey("bitrate")) info["bitrate"] else 128000
        val channels = if (info.containsKey("channel-count")) info["channel-count"] else 1
        val sampleRate = if (info.containsKey("sample-rate")) info["sample-rate"] else 44100

        // The trim bounds are truncated to Long, so 1500.9 becomes 1500. Fades go in as
        // milliseconds, so 3 s becomes 3000.
        val soundItem = SoundItem.Builder()
            .setId(outputPath)
            .setUri(Uri.parse(editDataPath))
            .setParam(
                SoundParam.Builder()
                    .setVolume(1.0f)
                    .setTrimRange(Pair.create(startTime.toLong(), endTime.toLong()))
                    .setSpeed(1.0f)
                    .setSampleRate(sampleRate!!)
                    .setChannelCount(channels!!)
                    .setBitrate(bitrate!!)
                    .setFadeIn(fadeInTime * 1000)
                    .setFadeOut(fadeOutTime * 1000)
                    .build()
            ).build()

        val editor = SoundKit(applicationContext, soundItem)
        // Dismissing the progress dialog cancels the render, which ends in onCanceled.
        val progressBar = DialogHelper.showProgressDialog(this, true, "正在保存中...") {
            editor.cancel()
        }
        editor.setRenderListener(object : SoundKit.RenderListener {
            override fun onProgress(percent: Double) {
                // The percent is a fraction, so 0.42 shows as 42 on the progress bar.
                progressBar.progress = (percent * 100).toInt()
            }

            override fun onCompleted() {
                val params = HashMap<String, String>()
                params["type"] = format
                UMPostUtils.onEventMap(applicationContext, "change_format_success", params)

                val newFile = AudioFileManager.exportToMediaStore(applicationContext, outputPath)
                if (newFile != null) {
                    // The result is announced only after a wait of 2000 ms on API 24 and above, or
                    // 4500 ms below that.
                    val delay = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 2000L else 4500L
                    postDelayedSafe({ onExportDone(newFile) }, delay)
                } else {
                    // When no MediaStore entry comes back, the dialog closes and the screen stays
                    // open.
                    DialogHelper.dismissDialog()
                    Toast.makeText(applicationContext, "音频保存失败了", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailed(error: Int) {
                Log.e("onFailed", error.toString())
                DialogHelper.dismissDialog()
                Toast.makeText(applicationContext, "保存出错", Toast.LENGTH_SHORT).show()
            }

            override fun onCanceled() {
                DialogHelper.dismissDialog()
            }

            // Runs only after a successful MediaStore export. It deletes the source if requested,
            // refreshes the shared view model and replaces this screen with MyAudioActivity.
            private fun onExportDone(newFile: Uri) {
                if (deleteSource) {
                    AudioFileManager.deleteMedia(applicationContext, editDataPath!!, editDataUri)
                }
                DialogHelper.dismissDialog()
                Toast.makeText(applicationContext, "音频已保存", Toast.LENGTH_SHORT).show()
                viewModel?.loadData(applicationContext)
                val intent = Intent(applicationContext, MyAudioActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
        editor.render(outputPath)
    }

    private fun showFormatPicker() {
        // Newlines are stripped, and a name that is still empty stops the save.
        val newName = binding.nameEdit.text.toString().replace("\n", "")
        if (newName.isEmpty()) {
            Toast.makeText(applicationContext, "请输入名称", Toast.LENGTH_SHORT).show()
            return
        }

        // Each fade is checked separately against the clip length. For example, trimStart 2000 and
        // trimEnd 5000 give 3000, so a 4 s fade-in (4000) is rejected.
        val duration = trimEnd - trimStart
        if (fadeInTime * 1000 > duration) {
            Toast.makeText(applicationContext,"淡入时长 超过了剪辑时长\n请重新调整", Toast.LENGTH_LONG).show()
            return
        }

        if (fadeOutTime * 1000 > duration) {
            Toast.makeText(applicationContext, "淡出时长 超过了剪辑时长\n请重新调整", Toast.LENGTH_LONG).show()
            return
        }

        UMPostUtils.onEvent(applicationContext, "change_format_list_click")
        DialogHelper.showFormatDialog(this, sourceExtension, true, object : DialogHelper.FormatListener {
            override fun onFormatSelected(position: Int) {
                // Dialog positions 0 to 4 map to output formats, and any other position does
                // nothing.
                when (position) {
                    0 -> exportAudio(trimStart, trimEnd, "mp3", newName)
                    1 -> exportAudio(trimStart, trimEnd, "aac", newName)
                    2 -> exportAudio(trimStart, trimEnd, "m4a", newName)
                    3 -> exportAudio(trimStart, trimEnd, "flac", newName)
                    4 -> exportAudio(trimStart, trimEnd, "wav", newName)
                }
            }
        })
    }

    /**
     * Receives the layout's bound click and toggle events. It logs an analytics event for each
     * action except clearing the name.
     */
    inner class ClipActionHandler {

        fun onMinusSecondToggled(view: View, isChecked: Boolean) {
            // The checked state chooses whether trimStart or trimEnd is passed to the clip layout,
            // along with the flag itself.
            if (isChecked) {
                clipsLayout.retreatSelection(isChecked, trimStart)
                UMPostUtils.onEvent(applicationContext, "edit_head_min_one_sec_click")
            } else {
                clipsLayout.retreatSelection(isChecked, trimEnd)
                UMPostUtils.onEvent(applicationContext, "edit_tail_min_one_sec_click")
            }
        }

        fun onAddSecondToggled(view: View, isChecked: Boolean) {
            if (isChecked) {
                clipsLayout.advanceSelection(isChecked, trimStart)
                UMPostUtils.onEvent(applicationContext, "edit_head_add_one_sec_click")
            } else {
                clipsLayout.advanceSelection(isChecked, trimEnd)
                UMPostUtils.onEvent(applicationContext, "edit_tail_add_one_sec_click")
            }
        }

        fun onPlayClick(view: View) {
            UMPostUtils.onEvent(applicationContext, "edit_play_click")
            togglePlayback()
        }

        fun onClearClick(view: View) {
            binding.nameEdit.setText("")
        }

        fun onSaveClick(view: View) {
            UMPostUtils.onEvent(applicationContext, "edit_save_click")
            showFormatPicker()
        }
    }
}
