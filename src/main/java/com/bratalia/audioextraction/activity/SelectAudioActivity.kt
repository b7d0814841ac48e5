/*
 * Lists audio items on two tabs, the device's local audio and the audio in this app's own output
 * folder, and lets the user either pick one to return to the caller or convert it to another
 * format. initData splits the view model's audio list by parent folder into two AudioListAdapter
 * instances. Both adapters share one item listener, and two listeners keep the tab bar and the
 * view pager in step. A tap either returns the item's path and Uri through setResult, when the
 * select_name extra is true, or opens a format dialog whose choice runs convertAudio. convertAudio
 * renders with SoundKit and, on success, saves the file to the media store and opens
 * MyAudioActivity.
 */
package com.bratalia.audioextraction.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
import androidx.viewpager.widget.ViewPager
import com.dalnolin.soundkit.SoundItem
import com.dalnolin.soundkit.SoundKit
import com.dalnolin.soundkit.SoundParam
import com.dalnolin.soundkit.app.AudioFileManager
import com.dalnolin.soundkit.app.AudioPlayer
import com.dalnolin.soundkit.app.DialogHelper
import com.dalnolin.soundkit.listener.OnAudioItemClickListener
import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.tabs.TabLayout
import com.bratalia.audioextraction.R
import com.bratalia.audioextraction.adapter.AudioListAdapter
import com.bratalia.audioextraction.adapter.MyViewPagerAdapter
import com.bratalia.audioextraction.base.BaseDataBindingActivity
import com.bratalia.audioextraction.bean.MediaData
import com.bratalia.audioextraction.databinding.ActivitySelectAudioBinding
import com.bratalia.audioextraction.view.BottomPlayView
import com.bratalia.audioextraction.viewmodel.AppViewModel

class SelectAudioActivity : BaseDataBindingActivity<ActivitySelectAudioBinding>() {

    /**
     * Set in initView. initData reads its audioList value, and finishConvert asks it to reload
     * after a successful conversion.
     */
    private var viewModel: AppViewModel? = null
    private var localAdapter: AudioListAdapter? = null
    private var myAdapter: AudioListAdapter? = null
    /**
     * Read from the select_name intent extra in initData. True makes a tap return the item to the
     * caller instead of opening the format picker.
     */
    private var selectName = false

    /**
     * Shared by both adapters, so a tap behaves the same on either tab.
     */
    private val itemListener = object : OnAudioItemClickListener {
        override fun onItemClick(view: View, data: MediaData) {
            binding.bottomPlayView.dismiss()
            if (!selectName) {
                showFormatPicker(data)
            } else {
                // Only durations above 3000 are returned. For example, an item with duration 2500
                // gets the too-short toast and the activity stays open.
                if (data.getDuration() > 3000) {
                    UMPostUtils.onEvent(applicationContext, "edit_list_click")
                    val intent = Intent()
                    intent.putExtra("edit_data_path", data.getPath())
                    // The Uri travels in its string form, so a null Uri arrives as the text
                    // "null".
                    intent.putExtra("edit_data_uri", "${data.getUri()}")
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    Toast.makeText(applicationContext, "音频时间太短了", LENGTH_SHORT).show()
                }
            }
        }

        // Only hands the item to the bottom player. The list redraws come from the player
        // callbacks and the current-path observer set up in initData.
        override fun onPlayClick(view: View, data: MediaData) {
            binding.bottomPlayView.setData(data)
        }

        override fun onMoreClick(view: View, data: MediaData) {

        }
    }

    override fun initView() {
        viewModel = getViewModel(AppViewModel::class.java)
    }

    /**
     * Used on back press. The player is a shared singleton, so the observer that initData
     * registered on it is removed explicitly before the release.
     */
    private fun stopAndUnobservePlayer() {
        AudioPlayer.getInstance().getCurrentPath().removeObservers(this)
        AudioPlayer.getInstance().release()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        stopAndUnobservePlayer()
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    /**
     * Converts the file at path into format behind a cancellable progress dialog. Every outcome of
     * the render (completed, failed or canceled) dismisses the dialog and closes fd, on the
     * success path through finishConvert.
     */
    private fun convertAudio(path: String, uri: Uri?, format: String) {
        // Releases the shared player first, so a previewed track is not held while the render
        // runs.
        AudioPlayer.getInstance().release()
        // The descriptor stays open until the render ends. A null Uri gives a null descriptor.
        val fd: ParcelFileDescriptor? = uri?.let {
            contentResolver.openFileDescriptor(it, "r")
        }
        //构建输出文件
        val outputPath = AudioFileManager.buildUniquePath(
            applicationContext,
            path,
            format
        )
        //音频信息
        val params = AudioFileManager.getAudioInfoFromPath(path)
        // A missing key falls back to a default: bitrate 128_000, 1 channel and sample rate
        // 44_100. A file with no metadata is therefore rendered as mono at 44_100.
        val bitrate = if (params.containsKey("bitrate")) {
            params.get("bitrate")
        } else {
            128_000
        }
        val channelCount = if (params.containsKey("channel-count")) {
            params.get("channel-count")
        } else {
            1
        }
        val sampleRate = if (params.containsKey("sample-rate")) {
            params.get("sample-rate")
        } else {
            44_100
        }
        //转换
        val item = SoundItem.Builder()
            .setId(outputPath)
            .setUri(Uri.parse(path))
            .setParam(
                SoundParam.Builder()
                    .setVolume(1f)
                    .setSpeed(1f)
                    .setSampleRate(sampleRate!!)
                    .setChannelCount(channelCount!!)
                    .setBitrate(bitrate!!)
                    .build()
            )
            .build()
        // The source is Uri.parse(path) on the plain file path, with volume and speed at 1, so
        // only the format, rate, channels and bitrate can differ from the input.
        val kit = SoundKit(applicationContext, item)
        // The dialog's cancel action calls cancelConvert with this kit.
        val bar = DialogHelper.showProgressDialog(this, true, "正在转换中...") {
            cancelConvert(kit, it)
        }
        kit.setRenderListener(object : SoundKit.RenderListener {
            override fun onProgress(progress: Double) {
                // The progress is scaled by 100 and truncated, so 0.425 shows as 42.
                bar.progress = (progress * 100).toInt()
            }

            override fun onCompleted() {
                // A conversion counts as done only if the export to the media store returns
                // non-null. On success, finishConvert runs after 1000 ms. If the export fails, the
                // dialog closes at once and a failure toast is shown.
                if (AudioFileManager.exportToMediaStore(applicationContext, outputPath) != null) {
                    postDelayedSafe({ finishConvert(fd) }, 1000)
                } else {
                    DialogHelper.dismissDialog()
                    Toast.makeText(applicationContext, "转换失败了", LENGTH_SHORT).show()
                    fd?.close()
                }
            }

            override fun onFailed(error: Int) {
                Log.e("onFailed", "$error")
                DialogHelper.dismissDialog()
                Toast.makeText(applicationContext, "转换出错", LENGTH_SHORT).show()
                fd?.close()
            }

            override fun onCanceled() {
                DialogHelper.dismissDialog()
                fd?.close()
            }
        })

        // render is called last, after the listener and the dialog exist, so progress and results
        // reach them.
        kit.render(outputPath)
    }

    private fun cancelConvert(kit: SoundKit, view: View) {
        kit.cancel()
    }

    /**
     * Runs after a successful export. It reloads the view model's list so the new file is
     * included, opens MyAudioActivity, closes fd and finishes this screen.
     */
    private fun finishConvert(fd: ParcelFileDescriptor?) {
        DialogHelper.dismissDialog()
        Toast.makeText(applicationContext, "转换成功", LENGTH_SHORT).show()
        viewModel?.loadData(applicationContext)
        startActivity(Intent(applicationContext, MyAudioActivity::class.java))
        fd?.close()
        finish()
    }

    private fun showFormatPicker(data: MediaData) {
        UMPostUtils.onEvent(applicationContext, "change_format_list_click")
        // getPath() must be non-null here, or the !! throws before the dialog opens.
        val extension = AudioFileManager.getExtension(data.getPath()!!)
        DialogHelper.showFormatDialog(
            this,
            extension,
            false,
            object : DialogHelper.FormatListener {
                override fun onFormatSelected(index: Int) {
                    data.getPath()?.let {
                        val map = hashMapOf<String, String>()
                        // Indexes 0 to 4 map to mp3, aac, m4a, flac and wav. Any other index
                        // starts no conversion but still logs change_format_success with an empty
                        // map.
                        when (index) {
                            0 -> {
                                map["type"] = "mp3"
                                convertAudio(it, data.getUri(), "mp3")
                            }

                            1 -> {
                                map["type"] = "aac"
                                convertAudio(it, data.getUri(), "aac")
                            }

                            2 -> {
                                map["type"] = "m4a"
                                convertAudio(it, data.getUri(), "m4a")
                            }

                            3 -> {
                                map["type"] = "flac"
                                convertAudio(it, data.getUri(), "flac")
                            }

                            4 -> {
                                map["type"] = "wav"
                                convertAudio(it, data.getUri(), "wav")
                            }
                        }
                        UMPostUtils.onEventMap(applicationContext, "change_format_success", map)
                    }
                }

            })
    }

    override val layoutRes: Int get() = R.layout.activity_select_audio

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        selectName = intent.getBooleanExtra("select_name", false)
        binding.clickHandler = BindingHandler()
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("本地音频"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("我的音频"))
        binding.tabLayout.addOnTabSelectedListener(tabListener)
        // Two pages, matching the two tabs added above.
        val viewPagerAdapter = MyViewPagerAdapter(2, false)
        binding.pager.adapter = viewPagerAdapter
        binding.pager.addOnPageChangeListener(pageListener)
        localAdapter = AudioListAdapter(true)
        myAdapter = AudioListAdapter(true)
        binding.songList.layoutManager = LinearLayoutManager(this, VERTICAL, false)
        binding.searchList.layoutManager = LinearLayoutManager(this, VERTICAL, false)
        binding.songList.adapter = localAdapter
        binding.searchList.adapter = myAdapter
        // Every bottom-player callback redraws both lists, so each row's play state follows the
        // player.
        binding.bottomPlayView.setOnBottomPlayViewClickListener(object : BottomPlayView.BottomPlayListener {
            override fun onStopped() {
                localAdapter?.notifyDataSetChanged()
                myAdapter?.notifyDataSetChanged()
            }

            override fun onFailed() {
                Toast.makeText(applicationContext, "抱歉出现错误 请重试", LENGTH_SHORT).show()
                localAdapter?.notifyDataSetChanged()
                myAdapter?.notifyDataSetChanged()
            }

            override fun onChange() {
                localAdapter?.notifyDataSetChanged()
                myAdapter?.notifyDataSetChanged()
            }
        })
        localAdapter!!.setClickListener(itemListener)
        myAdapter!!.setClickListener(itemListener)

        // The current value is read once. Later changes to audioList are not observed here, so the
        // lists reflect the data as it was when initData ran.
        val mediaList = viewModel?.audioList?.value

        // With no data, the cover image is shown and both adapters stay empty.
        if (mediaList == null || mediaList.isEmpty()) {
            binding.coverImage.visibility = View.VISIBLE
        } else {
            val localList = ArrayList<MediaData>()
            val myList = ArrayList<MediaData>()
            //本应用输出目录中的音频归入“我的音频”
            for (data in mediaList) {
                // An exact, case-sensitive match on the parent folder name. An item whose parent
                // folder is AudioExtraction goes to myList, and anything else goes to localList.
                if (data.getParentFolderName() == "AudioExtraction") {
                    myList.add(data)
                } else {
                    localList.add(data)
                }
            }
            localAdapter?.submitMediaList(localList)
            myAdapter?.submitMediaList(myList)
        }

        // A lifecycle-bound observer on the player's current path. Each change redraws both lists
        // so the playing row updates.
        AudioPlayer.getInstance().getCurrentPath().observe(this) {
            localAdapter?.notifyDataSetChanged()
            myAdapter?.notifyDataSetChanged()
        }
    }

    inner class BindingHandler {

    }

    /**
     * Selecting a tab moves the pager, and pageListener moves the tab indicator in turn, so both
     * stay in step.
     */
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            binding.pager.currentItem = tab.position
        }
    }

    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        // Shows the cover image when the selected page's adapter is empty. Page 0 checks
        // localAdapter, and any other page checks myAdapter.
        override fun onPageSelected(position: Int) {
            binding.tabLayout.setScrollPosition(position, 0f, true, true)
            val size = if (position == 0) {
                localAdapter!!.currentList.size
            } else {
                myAdapter!!.currentList.size
            }
            if (size > 0) {
                binding.coverImage.visibility = View.GONE
            } else {
                binding.coverImage.visibility = View.VISIBLE
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
}
