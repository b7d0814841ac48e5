/*
 * Shows a rate prompt that the user must answer through one of its buttons, since the dialog is
 * built non-cancelable once at construction. The positive button runs rate(): it reports onRate,
 * tries to open this app's store page through a market: link, then reports onResult with whether
 * that start succeeded. The other two buttons only forward to onClose or onCancel.
 */
package com.dalnolin.soundkit.rate

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * 好评引导弹窗
 *
 * 三个按钮：去好评（打开本应用的应用商店页面）、下次再说（关闭）、不再提醒（取消），各自回调
 * [EventRateListeners]。
 */
class CommonSplashDialogKT(private val activity: Activity, private val listener: EventRateListeners) {

    interface EventRateListeners {
        fun onRate()
        fun onClose()
        fun onCancel()

        /** true when the store page was opened after a rate. */
        fun onResult(rated: Boolean)
    }

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle("给个好评吧")
        .setMessage("喜欢这个应用的话，去应用商店给个好评吧")
        .setCancelable(false)
        .setPositiveButton("去好评") { _, _ -> rate() }
        .setNeutralButton("下次再说") { _, _ -> listener.onClose() }
        .setNegativeButton("不再提醒") { _, _ -> listener.onCancel() }
        .create()

    fun show() {
        dialog.show()
    }

    private fun rate() {
        listener.onRate()
        val opened = try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            )
            true
        } catch (e: ActivityNotFoundException) {
            // No activity handles the market: link here, so onResult still runs and reports false.
            false
        }
        listener.onResult(opened)
    }
}
