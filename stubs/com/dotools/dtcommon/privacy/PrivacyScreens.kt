// Stand-in for the vendor's common privacy screens (com.dotools.dtcommon.privacy, not served): each
// is a plain screen with its title and a line of text.
package com.dotools.dtcommon.privacy

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

abstract class PlainTextActivity(private val titleText: String, private val bodyText: String) :
    AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = titleText
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = titleText; textSize = 20f })
            addView(TextView(context).apply { text = bodyText })
        })
    }
}

class AgreementActivity : PlainTextActivity("用户协议", "使用本应用即表示您同意本用户协议。")

class ICPActivity : PlainTextActivity("ICP备案信息", "本应用的ICP备案信息。")

class PrivacyPolicyActivity : PlainTextActivity("隐私政策", "本应用按照本隐私政策处理您的信息。")
