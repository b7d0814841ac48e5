/*
 * Settings screen that shows the app's version name and, through data-bound click handlers, opens
 * the agreement, privacy policy and ICP screens or a feedback email.
 */
package com.bratalia.audioextraction.activity

import android.content.Intent
import android.view.View
import com.dalnolin.soundkit.util.AppInfoUtils
import com.dalnolin.soundkit.util.FeedbackUtils
import com.dotools.dtcommon.privacy.AgreementActivity
import com.dotools.dtcommon.privacy.ICPActivity
import com.dotools.dtcommon.privacy.PrivacyPolicyActivity
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.audioextraction.R
import com.bratalia.audioextraction.base.BaseDataBindingActivity
import com.bratalia.audioextraction.databinding.ActivitySettingBinding

class SettingActivity : BaseDataBindingActivity<ActivitySettingBinding>() {
    /**
     * Pause and resume are reported to the analytics helper, so visits to this screen are tracked.
     */
    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun initView() {
    }

    override val layoutRes: Int get() = R.layout.activity_setting

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    override fun initData() {
        binding.clickHandler = SettingClickHandlers()
        binding.toolbar.setNavigationOnClickListener { onBackClick(it) }

        // The version name is looked up for this app's own package name.
        binding.versionText.text = AppInfoUtils.getVersionName(applicationContext, packageName)
    }

    /**
     * Each method takes the clicked View, as data-binding click handlers do, and ignores it.
     */
    inner class SettingClickHandlers {
        fun openAgreement(v: View) {
            startActivity(Intent(applicationContext, AgreementActivity::class.java))
        }

        fun sendFeedback(v: View) {
            // Opens a feedback email with a fixed recipient and subject.
            FeedbackUtils.sendEmail(applicationContext, "support@mail.example", "意见反馈")
        }

        fun openIcp(v: View) {
            startActivity(Intent(applicationContext, ICPActivity::class.java))
        }

        fun openPrivacyPolicy(v: View) {
            startActivity(Intent(applicationContext, PrivacyPolicyActivity::class.java))
        }
    }
}
