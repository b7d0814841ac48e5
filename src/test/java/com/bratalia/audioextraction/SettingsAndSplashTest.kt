/*
 * Covers the home screen's storage-permission flow, the settings rows, and what a start from the
 * splash shows: the ad path or the rating dialog. Each test calls Device.setUp itself, so the
 * permission test can start without the grant. main passes the isSplash extra. splashStart returns
 * the one dialog a start showed, judged by the count of dialogs shown before it. Flags kept
 * through AppPrefs and SharedPreferences survive between starts, and the tests set the last-run
 * time and the flags directly to choose which case a start hits.
 */
package com.bratalia.audioextraction

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bratalia.audioextraction.activity.MainActivity
import com.bratalia.audioextraction.activity.SettingActivity
import com.bratalia.audioextraction.viewmodel.AppViewModel
import com.dalnolin.soundkit.app.AppPrefs
import com.dalnolin.soundkit.app.AudioFileManager
import com.dalnolin.soundkit.app.StoragePermissions
import com.dotools.dtcommon.privacy.AgreementActivity
import com.dotools.dtcommon.privacy.ICPActivity
import com.dotools.dtcommon.privacy.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsAndSplashTest {
    /**
     * Used both to check the request and to build the system's answer.
     */
    private val perms = StoragePermissions.PERMISSIONS

    private fun main(splash: Boolean = false): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
        Intent(Device.app, MainActivity::class.java).putExtra("isSplash", splash)).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts from the splash; gives the dialog that start showed, if any. */
    private fun splashStart(): Dialog? {
        // Dialogs counted before the start, so only this start's dialogs are seen; singleOrNull
        // gives null for none and also for more than one.
        val before = ShadowDialog.getShownDialogs().size
        main(splash = true)
        return ShadowDialog.getShownDialogs().drop(before).singleOrNull()
    }

    /** Taps a card, confirms the tip and answers the system's request the way the system does. */
    private fun tapTipConfirm(main: MainActivity, result: Int) {
        // Without the grant, the card starts nothing and shows the tip instead.
        main.findViewById<View>(R.id.main_format_card).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(tip.isShowing)
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(tip.isShowing)
        val request = shadowOf(main).lastRequestedPermission
        // The app asks with request code 168 for exactly this set of permissions.
        assertEquals(168, request.requestCode)
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        // Under Robolectric the request shows up as a started activity with the request action;
        // receiveResult with the names and results extras answers it. Granting first makes the
        // permission checks agree with the answer.
        val system = shadowOf(main).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, system.action)
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(Device.app).grantPermissions(*perms)
        shadowOf(main).receiveResult(system, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(perms.size) { result }))
    }

    @Test
    fun permissionIsAskedThenTheListLoads() {
        Device.setUp(granted = false)
        val tone = Device.audio(Device.storage("Music", "tone.mp3"), 2.0)
        Device.put(tone)
        val main = main()
        val list = main.getViewModel(AppViewModel::class.java).audioList
        // Expected to be created only once the grant arrives.
        val outputDir = File(AudioFileManager.getOutputDir())

        tapTipConfirm(main, PackageManager.PERMISSION_DENIED)
        Thread.sleep(300) // room for a (wrong) background load to post its list
        idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(outputDir.exists())
        assertNull(list.value)
        // After a denial the settings button still works.
        main.findViewById<View>(R.id.main_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        tapTipConfirm(main, PackageManager.PERMISSION_GRANTED)
        // A grant gives the success toast, makes the output folder and loads the list; the card
        // then starts its screen.
        assertEquals("获取权限成功", ShadowToast.getTextOfLatestToast())
        assertTrue(outputDir.isDirectory)
        Device.waitFor { list.value != null }
        assertEquals(listOf(tone.path), list.value!!.map { it.path })
        main.findViewById<View>(R.id.main_format_card).performClick()
        assertNotNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun settingsShowsVersionAndOpensEachRow() {
        Device.setUp()
        val main = main()
        main.findViewById<View>(R.id.main_setting).performClick()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The version shown must be the app's version name.
        assertEquals("1.0.0", settings.binding.versionText.text.toString())

        // Finds the row by its label text in the whole window; exactly one TextView must carry it.
        fun tap(label: Int): Intent {
            val found = ArrayList<View>()
            settings.window.decorView.findViewsWithText(found, settings.getString(label), View.FIND_VIEWS_WITH_TEXT)
            found.single { it is TextView }.performClick()
            return shadowOf(settings).nextStartedActivity
        }
        val screens = mapOf(R.string.setting_agreement to AgreementActivity::class.java,
            R.string.setting_icp to ICPActivity::class.java, R.string.setting_privacy to PrivacyPolicyActivity::class.java)
        for ((label, screen) in screens) {
            val intent = tap(label)
            assertEquals(screen.name, intent.component!!.className)
            // resolveActivity returns non-null only when the screen is declared, so the intent can
            // be started.
            assertNotNull(Device.app.packageManager.resolveActivity(intent, 0))
        }

        // Feedback is a mail intent with a subject, carrying the new-task flag.
        val mail = tap(R.string.setting_feedback)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@mail.example", mail.dataString)
        assertEquals("意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun splashRunsTheAdOrTheSplashPath() {
        Device.setUp()
        val ads = Device.app.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
        // With the ad flag on, the first splash start shows no dialog, logs under the error tag
        // and marks the thumb-up as shown; the next start shows a dialog.
        ads.edit().putBoolean("interaction", true).commit()
        assertNull(splashStart())
        assertTrue(ShadowLog.getLogsForTag("MainInteractionError").isNotEmpty())
        assertTrue(AppPrefs.isThumbUpShown(Device.app))
        assertNotNull(splashStart())

        // Logs and the flag are reset, so the second half starts like the first, this time with
        // the ad flag off: nothing may be logged.
        ShadowLog.clear()
        AppPrefs.setThumbUpShown(Device.app, false)
        ads.edit().putBoolean("interaction", false).commit()
        assertNull(splashStart())
        assertTrue(ShadowLog.getLogsForTag("MainInteractionError").isEmpty())
        assertTrue(AppPrefs.isThumbUpShown(Device.app))
        assertNotNull(splashStart())
    }

    @Test
    fun ratingDialogRules() {
        Device.setUp()
        val app = Device.app
        fun click(dialog: Dialog?, button: Int) {
            (dialog as AlertDialog).getButton(button).performClick()
            idle()
        }

        // A start that is not from the splash leaves the flag false; the first splash start sets
        // it without a dialog, and the second shows the rating dialog.
        main(splash = false)
        assertFalse(AppPrefs.isThumbUpShown(app))
        assertNull(splashStart())
        // Neutral dismisses the dialog and stores the last-run time that the next lines shift.
        click(splashStart(), AlertDialog.BUTTON_NEUTRAL)
        val today = AppPrefs.getLastRunTime(app)
        val earlier = (today / 10000 - 1) * 10000 + 1231 // the previous year's last day: across a month and a year
        // Same day, and a day after that: no dialog.
        assertNull(splashStart())
        AppPrefs.setLastRunTime(app, today + 10000)
        assertNull(splashStart())
        // A last run in the previous year brings the dialog back.
        AppPrefs.setLastRunTime(app, earlier)
        val dialog = splashStart()
        // Positive opens the app's store page with a VIEW intent started from the application.
        click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertFalse(dialog!!.isShowing)
        val store = shadowOf(Device.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        // Once rated, even an earlier last run shows nothing.
        AppPrefs.setLastRunTime(app, earlier)
        assertNull(splashStart())

        // With the rated flag cleared, choosing negative also stops the dialog from coming back.
        AppPrefs.setThumbUpRated(app, false)
        click(splashStart(), AlertDialog.BUTTON_NEGATIVE)
        AppPrefs.setLastRunTime(app, earlier)
        assertNull(splashStart())
    }
}
