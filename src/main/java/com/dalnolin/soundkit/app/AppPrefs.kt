/*
 * Reads and writes a few app flags and one timestamp in a single private SharedPreferences file,
 * each getter paired with a setter on the same key. Every call opens the file by name, so the
 * object itself holds no state, and every setter writes with apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package com.dalnolin.soundkit.app

import android.annotation.SuppressLint
import android.content.Context

/**
 * 应用偏好设置工具类
 *
 * 统一管理应用内的 SharedPreferences，提供类型安全的读写方法。
 */
object AppPrefs {

    private const val PREFS_NAME = "tools_config"

    // ==================== 首次启动 ====================

    fun isFirstRun(context: Context): Boolean {
        // With no saved value this returns true, so a fresh install counts as a first run until
        // setFirstRun(context, false) has been stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("is_first", true)
    }

    fun setFirstRun(context: Context, isFirst: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_first", isFirst)
            .apply()
    }

    // ==================== 上次运行时间 ====================

    fun getLastRunTime(context: Context): Long {
        // Returns 0 until a time has been saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong("last_run_time", 0)
    }

    @SuppressLint("CommitPrefEdits")
    fun setLastRunTime(context: Context, time: Long) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong("last_run_time", time)
            .apply()
    }

    // ==================== 好评引导 ====================

    fun isThumbUpShown(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("show_thumb_up", false)
    }

    fun setThumbUpShown(context: Context, shown: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("show_thumb_up", shown)
            .apply()
    }

    /**
     * Kept under its own key, separate from the shown flag; both default to false when never
     * written.
     */
    fun isThumbUpRated(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("show_thumb_up_ed", false)
    }

    fun setThumbUpRated(context: Context, rated: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("show_thumb_up_ed", rated)
            .apply()
    }
}
