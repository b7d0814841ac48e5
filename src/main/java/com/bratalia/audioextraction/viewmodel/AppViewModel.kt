package com.bratalia.audioextraction.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bratalia.audioextraction.bean.MediaData
import com.dalnolin.soundkit.app.AppPrefs
import com.dalnolin.soundkit.app.AudioFileManager
import kotlin.concurrent.thread

/**
 * The device audio list that every screen shares (getViewModel gives each screen this one instance).
 */
class AppViewModel : ViewModel() {
    val audioList = MutableLiveData<ArrayList<MediaData>>()

    /** Queries the media store off the main thread and posts the audio list. */
    fun loadData(context: Context) {
        thread { audioList.postValue(AudioFileManager.queryAudioFiles(context, false)) }
    }

    /** Marks the first run as over in the app's config (AppPrefs). */
    fun loadConfig(context: Context) {
        if (AppPrefs.isFirstRun(context)) AppPrefs.setFirstRun(context, false)
    }
}
