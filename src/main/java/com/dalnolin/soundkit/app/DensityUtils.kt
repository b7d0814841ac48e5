package com.dalnolin.soundkit.app

import android.content.Context

/**
 * 提供 dp 转 px 的工具方法
 */
object DensityUtils {

    /**
     * 将 dp 值转换为 px 值
     *
     * @param context 上下文
     * @param dpValue dp 值
     * @return 对应的 px 值
     */
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel instead of truncating. 10 dp at density 2.625
        // gives 26.25 + 0.5, which becomes 26.
        return (dpValue * scale + 0.5f).toInt()
    }
}
