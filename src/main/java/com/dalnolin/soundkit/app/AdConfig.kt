package com.dalnolin.soundkit.app

import android.content.Context
import com.dalnolin.soundkit.ad.AdInfo
import com.dalnolin.soundkit.ad.AdManager

/**
 * 广告配置类
 *
 * 按广告类型查询广告开关和配置。
 */
object AdConfig {

    /**
     * 检查是否有可用的全屏广告
     *
     * @param context 上下文
     * @return true 表示有可用广告，false 表示无可用广告
     */
    fun hasFullVideo(context: Context): Boolean {
        return AdManager.getInstance().isAdEnabled(context, "full_video")
    }

    /**
     * 获取全屏广告数量
     *
     * @param context 上下文
     * @return 广告数量
     */
    fun getFullVideoCount(context: Context): Int {
        return AdManager.getInstance().getAdCounter().getCount(context, "full_video")
    }

    /**
     * 检查是否有可用的互动广告
     *
     * @param context 上下文
     * @return true 表示有可用广告，false 表示无可用广告
     */
    fun hasInteraction(context: Context) = AdManager.getInstance().isAdEnabled(context, "interaction")

    /**
     * 检查是否有可用的开屏广告
     *
     * @param context 上下文
     * @return true 表示有可用广告，false 表示无可用广告
     */
    fun hasSplash(context: Context): Boolean {
        // Either key enables splash ads. "splash_more" is checked first, and the "splash" lookup
        // runs only when it is off.
        return AdManager.getInstance().isAdEnabled(context, "splash_more") ||
                AdManager.getInstance().isAdEnabled(context, "splash")
    }

    /**
     * 获取开屏广告配置，优先使用 "splash_more"
     *
     * @param context 上下文
     * @return 开屏广告配置数组，可能为 null
     */
    fun getSplashAds(context: Context): Array<AdInfo>? {
        // Falls back to "splash" only when "splash_more" returns null. An empty array from
        // "splash_more" is returned as is.
        return AdManager.getInstance().getAds(context, "splash_more")
            ?: AdManager.getInstance().getAds(context, "splash")
    }
}
