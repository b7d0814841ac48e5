/*
 * Keeps at most one tip dialog opened through its single shared instance: show dismisses any
 * earlier dialog before creating and showing the new one, and dismiss clears the held reference.
 */
package com.dalnolin.soundkit.tip

import android.app.Activity

/**
 * 提示弹窗管理类
 *
 * 同一时间只保留一个提示弹窗。
 */
class TipDialogManager private constructor() {

    private var dialog: TipDialog? = null

    /**
     * 显示提示弹窗，已有的弹窗先关闭
     */
    fun show(activity: Activity, message: String, listener: TipDialog.OnConfirmListener) {
        dismiss()
        dialog = TipDialog(activity, message, listener).apply { show() }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        private val instance = TipDialogManager()

        @JvmStatic
        fun getInstance(): TipDialogManager = instance
    }
}
