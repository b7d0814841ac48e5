/*
 * Lists the user's extracted audio files from a shared view model and lets each one be played in a
 * bottom player, renamed, trimmed, deleted, shared or converted to another format. `initData`
 * binds `viewModel` and registers observers on it, but only `initView` assigns it, so `initView`
 * has to run first; otherwise every safe call on it does nothing. A format conversion probes the
 * source, builds a `SoundItem`, renders it with `SoundKit` behind a progress dialog, exports the
 * result to MediaStore and asks the view model to reload. The singleton `AudioPlayer` is shared:
 * its current-path LiveData triggers full list redraws, and it is released before converting,
 * before opening the clip screen and on back.
 */
package com.bratalia.audioextraction.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.soundkit.SoundItem
import com.dalnolin.soundkit.SoundKit
import com.dalnolin.soundkit.SoundParam
import com.dalnolin.soundkit.app.AudioFileManager
import com.dalnolin.soundkit.app.AudioPlayer
import com.dalnolin.soundkit.app.DialogHelper
import com.dalnolin.soundkit.listener.OnAudioItemClickListener
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.audioextraction.R
import com.bratalia.audioextraction.adapter.AudioListAdapter
import com.bratalia.audioextraction.base.BaseDataBindingActivity
import com.bratalia.audioextraction.bean.MediaData
import com.bratalia.audioextraction.databinding.ActivityMyBinding
import com.bratalia.audioextraction.view.BottomPlayView
import com.bratalia.audioextraction.viewmodel.AppViewModel
import java.util.HashMap

class MyAudioActivity : BaseDataBindingActivity<ActivityMyBinding>() {
    /**
     * Stays null until `initView`; every use goes through a safe call, so earlier calls are
     * silently skipped.
     */
    private var viewModel: AppViewModel? = null
    private var adapter: AudioListAdapter? = null
    /**
     * Set back to -1 after a successful delete.
     */
    private var selectedIndex = -1

    /**
     * Removes this activity's observers from the player's path LiveData first, so the adapter
     * stops receiving redraws, and then frees the player.
     */
    private fun stopAndUnobservePlayer() {
        AudioPlayer.getInstance().getCurrentPath().removeObservers(this)
        AudioPlayer.getInstance().release()
    }

    /**
     * `id` is both the render target and the path later exported, and `buildUniquePath` derives it
     * from the input path and the chosen format. Any playback is stopped before rendering starts.
     */
    private fun convert(inputPath: String, format: String) {
        AudioPlayer.getInstance().release()

        val id = AudioFileManager.buildUniquePath(applicationContext, inputPath, format)

        val parameters = AudioFileManager.getAudioInfoFromPath(inputPath)
        // Each missing probe key falls back to a fixed value. For example, a source whose info
        // lacks "bitrate" and "channel-count" but has "sample-rate" 48000 renders at 128000 bps, 1
        // channel, 48000 Hz.
        val bitrate = if (parameters.containsKey("bitrate")) parameters["bitrate"]!! else 128000
        val channel = if (parameters.containsKey("channel-count")) parameters["channel-count"]!! else 1
        val sampleRate = if (parameters.containsKey("sample-rate")) parameters["sample-rate"]!! else 44100

        val item = SoundItem.Builder()
            .setId(id)
            .setUri(Uri.parse(inputPath))
            .setParam(
                SoundParam.Builder()
                    .setVolume(1f)
                    .setSpeed(1f)
                    .setSampleRate(sampleRate)
                    .setChannelCount(channel)
                    .setBitrate(bitrate)
                    .build()
            )
            .build()

        // The progress dialog's callback cancels this render. The listener below closes the dialog
        // in every outcome: completed, canceled or failed.
        val soundKit = SoundKit(applicationContext, item)
        val progressBar = DialogHelper.showProgressDialog(this, true, "正在转换中...") {
            soundKit.cancel()
        }
        soundKit.setRenderListener(object : SoundKit.RenderListener {
            override fun onProgress(percent: Double) {
                // Scales `percent` by 100 and truncates it, so 0.425 shows as 42.
                progressBar.progress = (percent * 100).toInt()
            }

            override fun onCompleted() {
                // A null result from the export counts as failure; the dialog is then closed
                // immediately, with no delay.
                val info = AudioFileManager.exportToMediaStore(applicationContext, id)
                if (info != null) {
                    // On success the code waits 1000 ms, then closes the dialog, shows the toast
                    // and reloads the list through the view model.
                    postDelayedSafe({
                        DialogHelper.dismissDialog()
                        Toast.makeText(applicationContext, "转换成功", Toast.LENGTH_SHORT).show()
                        viewModel?.loadData(applicationContext)
                    }, 1000L)
                } else {
                    DialogHelper.dismissDialog()
                    Toast.makeText(applicationContext, "转换失败了", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCanceled() {
                DialogHelper.dismissDialog()
            }

            override fun onFailed(code: Int) {
                Log.e("onFailed", code.toString())
                DialogHelper.dismissDialog()
                Toast.makeText(applicationContext, "转换出错", Toast.LENGTH_SHORT).show()
            }
        })

        // Rendering reports back only through the listener set above.
        soundKit.render(id)
    }

    /**
     * Passes the current extension to the format dialog. The chosen index maps to mp3, aac, m4a,
     * flac or wav.
     */
    private fun showFormatChooser(media: MediaData) {
        // Throws if the item has no path. The listener below re-reads the path with a null check.
        val path = media.getPath()!!
        val ext = AudioFileManager.getExtension(path)
        DialogHelper.showFormatDialog(
            this,
            ext,
            false,
            object : DialogHelper.FormatListener {
                override fun onFormatSelected(index: Int) {
                    val path = media.getPath()
                    if (path != null) {
                        val params = HashMap<String, String>()
                        when (index) {
                            0 -> {
                                params["type"] = "mp3"
                                convert(path, "mp3")
                            }
                            1 -> {
                                params["type"] = "aac"
                                convert(path, "aac")
                            }
                            2 -> {
                                params["type"] = "m4a"
                                convert(path, "m4a")
                            }
                            3 -> {
                                params["type"] = "flac"
                                convert(path, "flac")
                            }
                            4 -> {
                                params["type"] = "wav"
                                convert(path, "wav")
                            }
                        }
                        // Posted as soon as a conversion is started, not when it completes. An
                        // index outside 0..4 starts no conversion but still posts the event with
                        // empty params.
                        UMPostUtils.onEventMap(applicationContext, "change_format_success", params)
                    }
                }
            }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showItemActions(media: MediaData) {
        DialogHelper.showPopupMenu(
            binding.rootLayout,
            object : DialogHelper.PopupListener {
                override fun onRename() {
                    UMPostUtils.onEvent(this@MyAudioActivity, "my_rename_click")
                    DialogHelper.showInputDialog(
                        this@MyAudioActivity,
                        AudioFileManager.removeExtension(media.getFileName()),
                        object : DialogHelper.TextListener {
                            override fun onTextConfirmed(text: String) {
                                // Keeps the text after the last dot as the extension, so
                                // "song.mp3" gives ".mp3". The user's text replaces only the base
                                // name.
                                val ext = "." + media.getPath()!!.split(".").last()
                                if (text.length > 0) {
                                    val path = media.getPath()!!
                                    // The target is always in the output directory, whatever
                                    // folder the file was in before. Typing "intro" for "song.mp3"
                                    // gives `getOutputDir()` + "intro.mp3".
                                    val target =
                                        AudioFileManager.getOutputDir() + text + ext
                                    // An existing target aborts the rename and leaves the input
                                    // dialog open, so the user can try another name.
                                    if (AudioFileManager.fileExists(target)) {
                                        Toast.makeText(
                                            applicationContext,
                                            resources.getString(R.string.exists),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        return
                                    }
                                    if (AudioFileManager.renameFile(
                                            applicationContext,
                                            path,
                                            target
                                        )
                                    ) {
                                        // On success the in-memory item is updated in place and
                                        // the whole list is redrawn; nothing is reloaded from
                                        // storage.
                                        DialogHelper.dismissDialog()
                                        media.setFileName(text + ext)
                                        media.setPath(target)
                                        adapter?.notifyDataSetChanged()
                                    } else {
                                        Toast.makeText(
                                            applicationContext,
                                            resources.getString(R.string.rename_error),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        applicationContext,
                                        getString(R.string.input_empty),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    )
                }

                override fun onEdit() {
                    // An item whose duration is exactly 3000 is rejected too. Only longer items
                    // open the clip screen.
                    if (media.getDuration() > 3000L) {
                        // Releases the player before leaving, so playback does not keep running
                        // under the clip screen.
                        stopAndUnobservePlayer()
                        UMPostUtils.onEvent(this@MyAudioActivity, "my_edit_click")
                        val intent =
                            Intent(applicationContext, ClipAudioActivity::class.java)
                        // The clip screen receives both the path and the URI string; the URI extra
                        // is null when the item has none.
                        intent.putExtra("edit_data_path", media.getPath())
                        intent.putExtra("edit_data_uri", media.getUri()?.toString())
                        intent.putExtra("is_delete", false)
                        startActivity(intent)
                    } else {
                        Toast.makeText(applicationContext, "音频时间太短了", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onDelete() {
                    UMPostUtils.onEvent(this@MyAudioActivity, "my_delete_click")
                    DialogHelper.showConfirmDialog(
                        this@MyAudioActivity,
                        false,
                        resources.getString(R.string.delete_audio_pop),
                        resources.getString(R.string.delete),
                        resources.getString(R.string.sure_delete),
                        resources.getString(R.string.cancel),
                        object : DialogHelper.ConfirmListener {
                            override fun onConfirm() {
                                // Nothing changes unless the delete reports success. `getPath()!!`
                                // throws if the item has no path.
                                if (AudioFileManager.deleteMedia(
                                        applicationContext,
                                        media.getPath()!!,
                                        media.getUri()
                                    )
                                ) {
                                    // Rescans the deleted path so the media index can drop its
                                    // entry.
                                    AudioFileManager.scanFile(
                                        applicationContext,
                                        media.getPath()!!
                                    )
                                    // Removes the item from the live list in place and then sets
                                    // the same list again. That re-fires the `audioList` observer,
                                    // which filters the list again and resubmits it to the
                                    // adapter.
                                    viewModel?.audioList?.getValue()?.remove(media)
                                    viewModel?.audioList?.setValue(
                                        viewModel?.audioList?.getValue()
                                    )
                                    selectedIndex = -1
                                }
                            }
                        }
                    )
                }

                override fun onShare() {
                    UMPostUtils.onEvent(this@MyAudioActivity, "my_share_click")
                    AudioFileManager.shareAudio(this@MyAudioActivity, media.getPath()!!)
                }

                override fun onChangeFormat() {
                    UMPostUtils.onEvent(this@MyAudioActivity, "my_change_format_click")
                    showFormatChooser(media)
                }
            }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // The adapter exists only from here on, so the `adapter!!` below cannot fail.
        adapter = AudioListAdapter(false)
        binding.clickHandler = ClickHandler()
        binding.setViewModel(viewModel)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        binding.audioList.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.setAdapter(adapter)
        // Every callback from the bottom player redraws the whole list; a failure also shows a
        // toast.
        binding.bottomPlayView.setOnBottomPlayViewClickListener(object :
            BottomPlayView.BottomPlayListener {
            override fun onFailed() {
                Toast.makeText(applicationContext, "抱歉出现错误 请重试", Toast.LENGTH_SHORT).show()
                adapter?.notifyDataSetChanged()
            }

            override fun onChange() {
                adapter?.notifyDataSetChanged()
            }

            override fun onStopped() {
                adapter?.notifyDataSetChanged()
            }
        })

        adapter!!.setClickListener(object : OnAudioItemClickListener {
            override fun onPlayClick(view: View, item: MediaData) {
                binding.bottomPlayView.setData(item)
            }

            override fun onItemClick(view: View, item: MediaData) {
            }

            // Opening the item menu also dismisses the bottom player.
            override fun onMoreClick(view: View, item: MediaData) {
                showItemActions(item)
                binding.bottomPlayView.dismiss()
            }
        })

        // Each new list is filtered before it reaches the adapter. The placeholder image shows
        // only when no item passes the filter.
        viewModel?.audioList?.observe(
            this,
            { fileList: ArrayList<MediaData> ->
                // Only list files stored in the AudioExtraction folder
                val filterList = ArrayList<MediaData>()
                for (data in fileList) {
                    if (data.getParentFolderName() == "AudioExtraction") {
                        filterList.add(data)
                    }
                }
                if (filterList.size > 0) {
                    binding.emptyImage.setVisibility(View.GONE)
                } else {
                    binding.emptyImage.setVisibility(View.VISIBLE)
                }
                adapter?.submitMediaList(filterList)
            })

        // Every change of the player's current path redraws the whole list. This observer is
        // removed in `stopAndUnobservePlayer`.
        AudioPlayer.getInstance().getCurrentPath().observe(
            this,
            { path: String? -> adapter?.notifyDataSetChanged() })
    }

    override fun initView() {
        // Must run before `initData`, which binds and observes this view model.
        viewModel = getViewModel(AppViewModel::class.java)
    }

    override val layoutRes: Int
        get() = R.layout.activity_my

    /**
     * The default back handling runs first; then the list and player observers are removed and the
     * player is released. Leaving the screen any other way skips this cleanup.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        viewModel?.audioList?.removeObservers(this)
        stopAndUnobservePlayer()
    }

    /**
     * The `onActivityPause` here and the `onActivityResume` call in `onResume` are reported as a
     * pair on every pause and resume.
     */
    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * Bound to the layout as `clickHandler` in `initData`. It has no members.
     */
    inner class ClickHandler {
    }
}
