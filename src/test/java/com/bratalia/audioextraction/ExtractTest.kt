/*
 * Drives two flows under Robolectric: the home screen's extract card through the video picker to
 * the clip screen, and the picker in multi-select mode. Sample videos are made with distinct
 * whole-second lengths, so the grid's mm:ss label picks out each cell. openPicker builds the
 * picker from the intent the caller last started, then waits until every video has a cell. Each
 * tap is followed by idling the main looper, so posted work, toasts and dialogs are in place
 * before the asserts read them.
 */
package com.bratalia.audioextraction

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.audioextraction.activity.ClipAudioActivity
import com.bratalia.audioextraction.activity.MainActivity
import com.bratalia.audioextraction.select.ImageSelectActivity
import com.bratalia.audioextraction.select.SelectManager
import com.bratalia.audioextraction.select.SelectMediaData
import com.dalnolin.soundkit.media.MediaTypeChecker
import com.dalnolin.soundkit.select.SelectConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Job 2 (extract card -> video picker -> mp3 -> clip screen) and job 8 (the picker's multi mode). */
@RunWith(RobolectricTestRunner::class)
class ExtractTest {
    /**
     * A getter, so each use shadows the main looper as it is at that moment rather than one
     * captured before setUp.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() = Device.setUp()

    /**
     * Each video goes under Movies and is named by its length, so 2.0 gives "v2.0.mp4"; every file
     * is passed to Device.put before the list is returned.
     */
    private fun videos(vararg seconds: Double) = seconds.map { Device.video(Device.storage("Movies", "v$it.mp4"), it).also(Device::put) }

    /**
     * Builds the label the grid shows: 6000 ms gives 6000/60000 = 0 minutes and 6000/1000 % 60 = 6
     * seconds, so "00:06"; 61500 ms gives "01:01".
     */
    private fun label(video: File) = Device.durationMs(video.path).let { "%02d:%02d".format(it / 60000, it / 1000 % 60) }

    /**
     * Only the children currently laid out are listed, not every adapter position.
     */
    private fun RecyclerView.cells() = (0 until childCount).map { getChildAt(it) }

    /**
     * single throws when no cell or more than one cell shows the label, so two test videos must
     * never round to the same second.
     */
    private fun cell(grid: RecyclerView, video: File) = label(video).let { time -> grid.cells().single { it.findViewById<TextView>(R.id.video_time).text == time } }

    /** Opens the picker the caller started, as the system would, and waits for its grid to hold the videos. */
    private fun openPicker(caller: Activity, videos: List<File>): Pair<ImageSelectActivity, RecyclerView> {
        // nextStartedActivity removes the intent it returns, so each call needs exactly one new
        // start by the caller.
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(ImageSelectActivity::class.java.name, intent.component!!.className)
        // Building with the caller's own intent carries its extras into the picker; the 600 ms
        // idle lets the posted loading work run.
        val picker = Robolectric.buildActivity(ImageSelectActivity::class.java, intent).setup().get()
        looper.idleFor(Duration.ofMillis(600))
        val grid: RecyclerView = picker.findViewById(R.id.rv_list)
        Device.waitFor { grid.childCount == videos.size }
        // Compares sets of labels, so the order of the cells does not matter.
        assertEquals(videos.map(::label).toSet(), grid.cells().map { it.findViewById<TextView>(R.id.video_time).text.toString() }.toSet())
        return picker to grid
    }

    @Test
    fun extractCardRendersTheVideoSoundAndOpensTheClipScreen() {
        // The 2 s video is expected to be refused with a toast, and the 6 s one to be extracted.
        val videos = videos(2.0, 6.0)
        val (short, long) = videos
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Extraction writes its mp3 here, so the number of entries shows what a pick left behind.
        val music = main.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!
        // In single mode the picker finishes after one tap, so each pick goes back through the
        // extract card; the 150 ms idle lets the result reach MainActivity.
        fun pick(video: File) {
            main.findViewById<View>(R.id.main_extract_card).performClick()
            val (picker, grid) = openPicker(main, videos)
            cell(grid, video).performClick()
            assertTrue(picker.isFinishing)
            looper.idleFor(Duration.ofMillis(150))
        }

        // Short video: a toast, no progress dialog and no file written.
        pick(short)
        assertEquals("视频时间太短了", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(0, music.list()!!.size)

        // First long pick: cancelling the progress dialog must keep the clip screen from starting.
        pick(long)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        Device.waitFor { !dialog.isShowing }
        assertNull(shadowOf(main).peekNextStartedActivity())

        // Second long pick runs to the end: the test waits for the clip screen's intent and then
        // checks its extras and the written file.
        pick(long)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        Device.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val clip = shadowOf(main).nextStartedActivity
        assertEquals(ClipAudioActivity::class.java.name, clip.component!!.className)
        assertTrue(clip.getBooleanExtra("is_delete", false))
        val out = File(clip.getStringExtra("edit_data_path")!!)
        // Both sides are made canonical, so two spellings of the same folder compare equal.
        assertEquals(music.canonicalPath, out.parentFile!!.canonicalPath)
        assertEquals("mp3", Device.probe(out.path)["codec_name"])
        // The mp3 must be within 150 ms of the source video's length.
        assertEquals(Device.durationMs(long.path).toDouble(), Device.durationMs(out.path).toDouble(), 150.0)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(out.name), music.list()!!.toList()) // the numbered step files are gone
    }

    @Test
    fun multiModeNumbersPicksInTapOrderKeepsMaxChecksMinAndReturnsTheResult() {
        // DoubleArray(10) { it + 1.0 } gives lengths 1.0 to 10.0 s, so the labels run from 00:01
        // to 00:10 and there is one video more than the nine the picker keeps.
        val videos = videos(*DoubleArray(10) { it + 1.0 })
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Multi-select limited to video types; start opens the picker from the caller.
        SelectManager.getInstance().start(caller, SelectConfig().setMultiSelect(true).setMimeTypes(MediaTypeChecker.ofVideo()))
        val (picker, grid) = openPicker(caller, videos)
        // The 500 ms idle after each tap lets the badges update before they are read.
        fun tap(video: File) = cell(grid, video).performClick().also { looper.idleFor(Duration.ofMillis(500)) }
        // Read in video order, with a hidden badge as "", so each entry is the pick number shown
        // on that video.
        fun badges() = videos.map { cell(grid, it).findViewById<TextView>(R.id.index_badge).let { badge ->
            if (badge.visibility == View.VISIBLE) badge.text.toString() else "" } }
        val ok = picker.findViewById<View>(R.id.ok_btn)
        assertEquals(View.VISIBLE, ok.visibility)
        // OK with nothing picked must show a toast and leave the picker open.
        ok.performClick()
        assertEquals("至少选择1个", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)

        // videos[1] is tapped first and gets "1", videos[0] gets "2", so in video order the badges
        // read "2", "1".
        tap(videos[1]); tap(videos[0])
        assertEquals(listOf("2", "1") + List(8) { "" }, badges())
        // Untapping the first pick renumbers the rest: videos[0] drops from 2 to 1.
        tap(videos[1])
        assertEquals(listOf("1") + List(9) { "" }, badges())
        // videos[1] to videos[8] take numbers 2 to 9; the tap on videos[9] is refused with the
        // limit toast and its badge stays hidden.
        videos.drop(1).forEach(::tap)
        assertEquals("最大只能选择9个", ShadowToast.getTextOfLatestToast())
        assertEquals((1..9).map { "$it" } + "", badges())

        ok.performClick()
        assertTrue(picker.isFinishing)
        // The result list holds the picks in tap order, which here matches videos 1 to 9 by
        // canonical path.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        @Suppress("DEPRECATION")
        val picks = shadowOf(picker).resultIntent.getParcelableArrayListExtra<SelectMediaData>("selected_data_name")!!
        assertEquals(videos.take(9).map { it.canonicalPath }, picks.map { it.realPath })
    }
}
