package com.dalnolin.soundkit.app

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 时间格式化工具类
 *
 * 提供将毫秒时长转换为 MM:SS 格式的方法。
 */
object TimeFormatter {

    /**
     * 将毫秒时长格式化为 MM:SS 字符串
     *
     * @param durationMs 时长（毫秒）
     * @return 格式化后的时间字符串，例如 "03:25"
     */
    fun formatDuration(durationMs: Long): String {
        // Seconds are what remains after whole minutes, and minutes are not capped. 205000 ms
        // gives "03:25" and 3725000 ms gives "62:05".
        return String.format(
            Locale.getDefault(), "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(durationMs),
            TimeUnit.MILLISECONDS.toSeconds(durationMs) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs))
        )
    }
}
