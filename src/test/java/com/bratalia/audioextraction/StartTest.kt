/*
 * Launches the app the way a launcher does and checks its home screen under Robolectric with
 * native graphics. The activity is resolved from the package manager rather than named, so the
 * test follows the manifest. The test checks that the four card labels are visible, writes a PNG
 * of the screen, then clicks each entry point and confirms the activity it starts.
 */
package com.bratalia.audioextraction

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app from the manifest's launcher intent, as a launcher would, and saves the home screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Before
    fun setUp() = Device.setUp()

    @Test
    fun launcherOpensHomeScreen() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Device.app.packageName)
        // single() fails the test unless exactly one activity in the package answers the launcher
        // intent.
        val info = Device.app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        val intent = launcher.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)

        val labels = ArrayList<String>()
        fun collect(view: View) {
            // isShown skips views that are hidden directly or through an ancestor, so only visible
            // labels are collected.
            if (view is TextView && view.isShown) labels.add(view.text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        assertTrue(labels.toString(), labels.containsAll(listOf("提取音频", "音频剪辑", "格式转换", "我的音频")))

        // The width and height come from the layout pass that setup() runs, so the bitmap matches
        // the laid-out content view.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Each of the five clickables reaches its handler, which opens its screen.
        val opened = mapOf(
            R.id.main_setting to "activity.SettingActivity", R.id.main_extract_card to "select.ImageSelectActivity",
            R.id.main_edit_card to "activity.SelectAudioActivity", R.id.main_format_card to "activity.SelectAudioActivity",
            R.id.main_my_audio_card to "activity.MyAudioActivity"
        )
        for ((id, screen) in opened) {
            activity.findViewById<View>(id).performClick()
            // nextStartedActivity removes the start it returns, so each click is checked against
            // its own intent.
            assertEquals("com.bratalia.audioextraction.$screen", shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
