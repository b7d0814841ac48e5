/*
 * An AlertDialog that shows the given message with one confirm button; tapping it calls onConfirm,
 * and AlertDialog then closes itself.
 */
package com.dalnolin.soundkit.tip

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * 提示弹窗
 *
 * 显示一段说明文字和一个确认按钮，确认时回调 [OnConfirmListener]。
 */
class TipDialog(context: Context, message: String, listener: OnConfirmListener) : AlertDialog(context) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    init {
        setMessage(message)
        setButton(DialogInterface.BUTTON_POSITIVE, "确定") { _, _ -> listener.onConfirm() }
    }
}
