package com.dalnolin.soundkit.app

import android.Manifest

/**
 * 存储权限常量
 *
 * 存储相关权限的定义
 */
object StoragePermissions {

    /**
     * 存储权限数组
     *
     * READ_EXTERNAL_STORAGE: 读取外部存储权限
     * WRITE_EXTERNAL_STORAGE: 写入外部存储权限
     */
    val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
