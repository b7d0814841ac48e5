package com.dalnolin.soundkit.util

import android.content.Context

/**
 * 应用信息工具类
 */
object AppInfoUtils {

    /**
     * 获取应用的版本名（清单中的 versionName）
     *
     * @param context 上下文
     * @param packageName 应用包名
     */
    fun getVersionName(context: Context, packageName: String): String {
        return context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }
}
