/*
 * Keeps one selection config in a process-wide singleton and opens the selection screen with it.
 * ImageSelectActivity reads the config back through getInstance(), so start must run first. The
 * config stays set until the next start replaces it.
 */
package com.bratalia.audioextraction.select

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.dalnolin.soundkit.select.SelectConfig

/**
 * 媒体选择管理器：保存选择配置并启动选择页面
 */
class SelectManager private constructor() {
    var config: SelectConfig? = null
        private set

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
     */
    fun start(context: Context, config: SelectConfig) {
        this.config = config
        val intent = Intent(context, ImageSelectActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object InstanceProvider {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SelectManager? = null

        /**
         * Double-checked locking on a volatile field creates the instance once across threads.
         */
        fun getInstance(): SelectManager {
            if (instance == null) {
                synchronized(SelectManager::class.java) {
                    if (instance == null) {
                        instance = SelectManager()
                    }
                }
            }
            return instance!!
        }

    }
}
