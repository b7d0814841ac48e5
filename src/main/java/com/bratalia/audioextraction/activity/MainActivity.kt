/*
 * Hosts the home screen: four storage-gated buttons lead to editing, extracting audio from video,
 * format conversion and the user's audio list, and a fifth opens settings without a permission
 * check. Extraction runs in this class: a picked video is opened through its content Uri, its
 * audio parameters are read, and SoundKit renders an mp3 into the app's external music directory
 * behind a progress dialog, then ClipAudioActivity opens on the output. A launch carrying the
 * isSplash extra either loads a full-screen video ad or shows the rate dialog and splash cards,
 * and the ad's error and close paths also lead to the rate dialog. The resumed flag, set in
 * onResume and cleared in onPause, decides whether a cached ad is shown. Data loading waits for
 * storage permission, either at startup or when onPermissionsGranted reports a grant.
 */
package com.bratalia.audioextraction.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.Process
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import api.fullvideo.FullVideo_API_TT
import com.dalnolin.soundkit.SoundItem
import com.dalnolin.soundkit.SoundKit
import com.dalnolin.soundkit.SoundParam
import com.dalnolin.soundkit.app.AdConfig
import com.dalnolin.soundkit.app.AppPrefs
import com.dalnolin.soundkit.app.AudioFileManager
import com.dalnolin.soundkit.app.DialogHelper
import com.dalnolin.soundkit.app.StoragePermissions
import com.dalnolin.soundkit.rate.CommonSplashDialogKT
import com.dalnolin.soundkit.media.MediaTypeChecker
import com.dalnolin.soundkit.select.OnSelectResultListener
import com.dalnolin.soundkit.select.SelectConfig
import com.dalnolin.soundkit.tip.TipDialog
import com.dalnolin.soundkit.tip.TipDialogManager
import com.dotools.toutiaolibrary.TT_FullVideo
import com.dotools.toutiaolibrary.util.SplashCardManager
import com.dotools.toutiaolibrary.util.SplashClickEyeManager
import com.dotools.toutiaolibrary.util.SplashClickEyeUtils
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.audioextraction.R
import com.bratalia.audioextraction.base.BaseDataBindingActivity
import com.bratalia.audioextraction.databinding.ActivityMainBinding
import com.bratalia.audioextraction.select.SelectManager
import com.bratalia.audioextraction.select.SelectMediaData
import com.bratalia.audioextraction.viewmodel.AppViewModel
import com.tools.permissions.library.DOPermissions
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 首页
 */
class MainActivity : BaseDataBindingActivity<ActivityMainBinding>(), DOPermissions.DOPermissionsCallbacks {
    /**
     * Assigned in initView; refreshData uses safe calls, so loading is skipped while this is null.
     */
    private var viewModel: AppViewModel? = null

    private var fullVideoAd: TT_FullVideo? = null
    /**
     * Read by the ad's cache-ready callback so an ad that finishes loading while the activity is
     * in the background is not shown.
     */
    private var resumed = false

    /**
     * Receives the result of the edit flow started by onEditClick and forwards the chosen path and
     * its Uri string to ClipAudioActivity.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK that carries a path opens the clip screen; a missing path or a
                // cancelled pick does nothing.
                val selectPath = it.data?.getStringExtra("edit_data_path")
                if (selectPath != null) {
                    startActivity(Intent(applicationContext, ClipAudioActivity::class.java).apply {
                        putExtra("edit_data_path", selectPath)
                        putExtra("edit_data_uri", it.data?.getStringExtra("edit_data_uri"))
                    })
                }
            }
        }

    /**
     * Gives eight-digit day stamps ordered year, month, day, so a later day always parses to a
     * larger Long; showRateDialog compares them this way.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyyMMdd")

    // ========================== 生命周期管理 ==========================
    override val layoutRes: Int get() = R.layout.activity_main

    override fun initView() {
        viewModel = getViewModel(AppViewModel::class.java)
    }

    override fun initData() {
        // The layout binds its buttons to this handler, so the handler must be set before any
        // click can reach it.
        binding.clickHandler = ClickHandler()
        // 权限处理
        if (DOPermissions.getInstance().hasPermissions(this, *StoragePermissions.PERMISSIONS)) {
            // Without permission, loading waits until onPermissionsGranted calls refreshData after
            // the user grants access.
            refreshData()
        }
        // 处理启动意图
        handleIntent(intent)

        // Passes clearDirectory the same music directory that extractAudio writes its mp3 files
        // into; any exception, including one from a null directory, is printed and startup
        // continues.
        try {
            AudioFileManager.clearDirectory(getExternalFilesDir(Environment.DIRECTORY_MUSIC))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        UMPostUtils.onActivityPause(this)
    }

    // 权限检查方法，未授权时弹出说明弹窗
    private fun ensureStoragePermission(): Boolean {
        // Runtime permission requests only exist from Android 6.0, so older devices always pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val doPermissions = DOPermissions.getInstance()

        if (!doPermissions.hasPermissions(this, *StoragePermissions.PERMISSIONS)) {
            TipDialogManager.getInstance().show(
                this,
                "1.需要授予存储权限,以获得本地媒体资源,才可正常使用",
                object : TipDialog.OnConfirmListener {
                    override fun onConfirm() {
                        TipDialogManager.getInstance().dismiss()
                        // Request code 168 is the value this request carries into the
                        // DOPermissions callbacks.
                        DOPermissions.getInstance().requestPermissions(
                            this@MainActivity,
                            "需要授权存储权限",
                            168,
                            *StoragePermissions.PERMISSIONS
                        )
                    }
                })
            // Returning false drops the current click, so after granting the user must tap the
            // button again.
            return false
        }
        return true
    }

    // ========================== 权限处理 ==========================
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to the same DOPermissions instance that issued the request.
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Toast.makeText(applicationContext, "获取权限成功", Toast.LENGTH_SHORT).show()
        // Creates the output directory only after access is granted, then loads the data that
        // initData skipped.
        AudioFileManager.ensureDirectory(AudioFileManager.getOutputDir())
        refreshData()
    }

    /**
     * A denial changes nothing; every gated button shows the explanation dialog again on its next
     * tap.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}

    // ========================== 广告管理 ==========================

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Called from both initData and onNewIntent, so a splash relaunch of an existing instance also
     * gets the ad or rate flow.
     */
    private fun handleIntent(intent: Intent?) {
        try {
            runOnUiThread {
                // Only an intent with isSplash set to true starts either branch; a null intent or
                // a missing extra does nothing.
                if (intent?.getBooleanExtra("isSplash", false) == true) {
                    if (AdConfig.hasInteraction(applicationContext)) {
                        loadFullVideoAd()
                    } else {
                        showRateDialog()
                        showSplashCards()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows at most one of the two: the in-activity splash card takes priority over the click-eye
     * view, which is added to the content root.
     */
    private fun showSplashCards() {
        if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
            SplashCardManager.getInstance().showInnerActivitySplashCard(this)
        } else if (SplashClickEyeManager.getInstance().isSupportSplashClickEye()) {
            SplashClickEyeUtils.showSplashClickEyeData(
                this.findViewById<ViewGroup>(android.R.id.content)
            )
        }
    }


    /**
     * Creates a new ad object on every call, replacing any earlier one held in fullVideoAd.
     */
    private fun loadFullVideoAd() {
        fullVideoAd = TT_FullVideo()

        fullVideoAd?.LoadTTFullVideo(
            this,
            "YOUR_TT_FULL_VIDEO_CODE_ID",
            1,
            object : FullVideo_API_TT.TTFullVideoListener {
                override fun onSkippedVideo() {
                    UMPostUtils.onEvent(
                        applicationContext,
                        "main_chaping_skip"
                    )
                }

                override fun onVideoComplete() {}

                // If the activity is paused when the ad is ready, the ad is not shown and the rate
                // dialog does not follow, because that only happens on error or close.
                override fun onFullScreenVideoCachedReady() {
                    if (resumed) {
                        fullVideoAd?.show(this@MainActivity)
                    }
                }

                // A failed load still offers the rate dialog, so the splash launch reaches the
                // same end as when the ad is closed.
                override fun onError(code: Int, msg: String) {
                    UMPostUtils.onEvent(
                        applicationContext,
                        "main_chaping_pullfailed"
                    )
                    Log.e("MainInteractionError", "$msg--$code")
                    showRateDialog()
                }

                override fun onObShow() {
                    UMPostUtils.onEvent(
                        applicationContext,
                        "main_chaping_show"
                    )
                }

                override fun onObVideoBarClick() {
                    UMPostUtils.onEvent(
                        applicationContext,
                        "main_chaping_click"
                    )
                }

                override fun onObClose() {
                    showRateDialog()
                }
            })
    }

    /**
     * The first eligible call only records that the prompt was shown; the dialog itself appears
     * from the next eligible call onward.
     */
    private fun showRateDialog() {
        if (AppPrefs.isThumbUpRated(applicationContext)) return

        // A stored value of 0 means no close day has been saved, which allows the dialog right
        // away.
        val storedTime = AppPrefs.getLastRunTime(applicationContext)
        val today = dateFormat.format(Date(System.currentTimeMillis()))

        // With a close day of 20240101 saved, the dialog appears again only when today formats to
        // a larger number, so at most once per day after each close.
        if (AppPrefs.isThumbUpShown(applicationContext) &&
            (storedTime == 0L || today.toLong() > storedTime)
        ) {
            CommonSplashDialogKT(this, object : CommonSplashDialogKT.EventRateListeners {
                override fun onRate() {
                    AppPrefs.setThumbUpRated(applicationContext, true)
                }

                // Closing stores today's stamp, which blocks the dialog until the date changes;
                // rating or cancelling instead stops it for good.
                override fun onClose() {
                    val closeDay = dateFormat.format(Date(System.currentTimeMillis()))
                    AppPrefs.setLastRunTime(applicationContext, closeDay.toLong())
                }

                override fun onCancel() {
                    AppPrefs.setThumbUpRated(applicationContext, true)
                }

                // Unlike the other callbacks, this can set the flag back to false, which lets the
                // dialog return.
                override fun onResult(rated: Boolean) {
                    AppPrefs.setThumbUpRated(applicationContext, rated)
                }
            }).show()
        } else {
            // Marks the prompt as shown, so it becomes eligible on a later call.
            AppPrefs.setThumbUpShown(applicationContext, true)
        }
    }

    // ========================== 业务逻辑 ==========================
    inner class ClickHandler {
        /**
         * The picker is told not to delete its source, and its result comes back through
         * resultLauncher rather than a direct start.
         */
        fun onEditClick(view: View) {
            if (!ensureStoragePermission()) return

            UMPostUtils.onEvent(applicationContext, "fp_edit_click")
            resultLauncher.launch(
                Intent(applicationContext, SelectAudioActivity::class.java).apply {
                    putExtra("select_name", true)
                    putExtra("is_delete", false)
                }
            )
        }

        /**
         * Uses a single-video picker that returns automatically after one pick; the result goes to
         * SelectResultCallback.
         */
        fun onExtractClick(view: View) {
            if (!ensureStoragePermission()) return

            UMPostUtils.onEvent(applicationContext, "fp_extrack_click")
            SelectManager.getInstance().start(
                this@MainActivity,
                SelectConfig().setMultiSelect(false).setAutoReturn(true).setMimeTypes(MediaTypeChecker.ofVideo())
                    .setCallback(SelectResultCallback(this@MainActivity))
            )
        }

        /**
         * Starts the same picker activity as onEditClick, but with select_name false and without
         * waiting for a result.
         */
        fun onFormatClick(view: View) {
            if (!ensureStoragePermission()) return

            UMPostUtils.onEvent(applicationContext, "fp_change_format_click")
            startActivity(
                Intent(applicationContext, SelectAudioActivity::class.java).apply {
                    putExtra("select_name", false)
                }
            )
        }

        fun onMyAudioClick(view: View) {
            if (!ensureStoragePermission()) return

            UMPostUtils.onEvent(applicationContext, "fp_my_click")
            startActivity(Intent(applicationContext, MyAudioActivity::class.java))
        }

        fun onSettingClick(view: View) {
            UMPostUtils.onEvent(applicationContext, "fp_setting_click")
            startActivity(Intent(applicationContext, SettingActivity::class.java))
        }

        /**
         * Uses only the first selected item; with multi-select off, a pick yields one video.
         */
        private inner class SelectResultCallback(private val activity: MainActivity) : OnSelectResultListener {
            override fun onResult(videos: ArrayList<SelectMediaData>) {
                // The work runs 100 after the pick through postDelayedSafe instead of inside the
                // callback.
                activity.postDelayedSafe({
                    val videoDuration = videos[0].duration
                    // A duration of exactly 3000 or less shows the too-short toast and starts no
                    // extraction.
                    if (videoDuration > 3000) {
                        activity.extractAudio(videos[0].realPath, videos[0].uri)
                    } else {
                        Toast.makeText(activity.applicationContext, "视频时间太短了", Toast.LENGTH_SHORT)
                            .show()
                    }
                }, 100)
            }

            override fun onCancel() {}
        }
    }

    // ========================== 工具方法 ==========================
    private fun extractAudio(path: String, uri: Uri) {
        // The trailing slash lets a generated file name be appended directly to form the output
        // path.
        val myMusicPath = getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath + "/"
        AudioFileManager.ensureDirectory(myMusicPath)
        val outputFile = myMusicPath + AudioFileManager.generateFileName("mp3")
        // If the content Uri cannot be opened, the method returns before a dialog or renderer is
        // created.
        val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r") ?: return

        // 设置资源
        val audioInfo = AudioFileManager.getAudioInfoFromFd(parcelFileDescriptor)
        // Any key missing from the parsed info falls back to defaults: 128000 bitrate, one
        // channel, 44100 sample rate.
        val bitrate = audioInfo["bitrate"] ?: 128000
        val channelCount = audioInfo["channel-count"] ?: 1
        val sampleRate = audioInfo["sample-rate"] ?: 44100
        // The output path serves as the item id, and the source is the video's real path parsed as
        // a Uri, not the content Uri used to read the metadata.
        val item = SoundItem.Builder()
            .setId(outputFile)
            .setUri(Uri.parse(path))
            .setParam(
                SoundParam.Builder()
                    .setVolume(1.0f)
                    .setSpeed(1.0f)
                    .setSampleRate(sampleRate)
                    .setChannelCount(channelCount)
                    .setBitrate(bitrate)
                    .build()
            )
            .build()
        // The cancel action of the progress dialog calls soundKit.cancel on this instance.
        val soundKit = SoundKit(applicationContext, item)

        // 资源导出
        val progressBar = DialogHelper.showProgressDialog(this@MainActivity, true, "正在提取中...") {
            // 取消资源导出
            soundKit.cancel()
        }

        // The listener is attached before render starts and takes ownership of the open
        // descriptor, closing it in each terminal callback.
        soundKit.setRenderListener(ExtractRenderListener(progressBar, this, outputFile, parcelFileDescriptor))
        soundKit.render(outputFile)
    }

    // 加载数据
    private fun refreshData() {
        viewModel?.loadData(applicationContext)
        viewModel?.loadConfig(applicationContext)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After super finishes the activity, this ends the whole process, so the next launch
        // starts a new process.
        Process.killProcess(Process.myPid())
    }

    /**
     * Each completed, failed or cancelled render dismisses the progress dialog and closes the
     * descriptor opened in extractAudio.
     */
    private inner class ExtractRenderListener(
        private val progressBar: ProgressBar,
        private val activity: MainActivity,
        private val outputFile: String,
        private val parcelFileDescriptor: ParcelFileDescriptor
    ) : SoundKit.RenderListener {
        /**
         * Treats progress as a fraction: 0.425 becomes 42, since toInt truncates.
         */
        override fun onProgress(progress: Double) {
            progressBar.progress = (progress * 100).toInt()
        }

        /**
         * Opens the clip screen on the new mp3 with is_delete true, while the edit flow passes a
         * Uri string and no delete flag.
         */
        override fun onCompleted() {
            DialogHelper.dismissDialog()
            activity.startActivity(Intent(activity.applicationContext, ClipAudioActivity::class.java).apply {
                putExtra("edit_data_path", outputFile)
                putExtra("is_delete", true)
            })
            // The source descriptor stays open for the whole render and is closed once it ends.
            parcelFileDescriptor.close()
        }

        /**
         * Shows a toast and logs the failure code, then releases the dialog and descriptor just as
         * completion does.
         */
        override fun onFailed(code: Int) {
            Toast.makeText(activity.applicationContext, "提取出错", Toast.LENGTH_SHORT).show()
            Log.e("onFailed", code.toString())
            DialogHelper.dismissDialog()
            parcelFileDescriptor.close()
        }

        /**
         * Reached after the progress dialog's cancel action stops the render; no screen opens.
         */
        override fun onCanceled() {
            DialogHelper.dismissDialog()
            parcelFileDescriptor.close()
        }
    }
}
