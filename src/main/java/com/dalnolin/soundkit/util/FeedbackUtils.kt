/*
 * Opens a mail composer with the address and subject filled in; ACTION_SENDTO with a mailto: Uri
 * is answered by email apps.
 */
package com.dalnolin.soundkit.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 意见反馈工具类
 */
object FeedbackUtils {

    /**
     * 打开邮件应用，写一封发往 [address]、主题为 [subject] 的邮件
     *
     * @param context 上下文，可以是应用上下文，所以以新任务启动
     */
    fun sendEmail(context: Context, address: String, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With no app to take the intent, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(intent)
    }
}
