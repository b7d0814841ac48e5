/*
 * Opens ClipAudioActivity directly with a path extra, plus a content Uri where a test needs one,
 * on real sine files that Device writes and describes to Robolectric's media shadows. The range
 * bar is driven both by synthetic touch drags and by the ±1 s head and tail buttons, and the fade
 * bars by taps at a fraction of their track. Saves are followed into the media store and checked
 * on the written file: ffprobe measures the length and volume readings show the fades. Refusals
 * are checked by toast text and by no format dialog or file appearing.
 */
package com.bratalia.audioextraction

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.bratalia.audioextraction.activity.ClipAudioActivity
import com.bratalia.audioextraction.activity.MyAudioActivity
import com.bratalia.audioextraction.view.RangeSeekBar
import com.dalnolin.soundkit.app.AudioFileManager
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
import java.util.Locale

/** The clip screen: trim by range bar and +/-1 s steps, fades, name, save in a chosen format. */
@RunWith(RobolectricTestRunner::class)
class ClipTest {
    /**
     * Fresh storage, media store and permissions for each test.
     */
    @Before
    fun setUp() = Device.setUp()

    @Test
    fun clipSavesTrimmedFadedAudioThatMyAudioLists() {
        // An 8 s wav registered in the store, so the screen gets both a path and a Uri. length is
        // ffprobe's figure, which the bar's full range must equal.
        val source = Device.audio(Device.storage("Music", "song.wav"), 8.0)
        val uri = Device.put(source)
        val length = Device.durationMs(source.path).toDouble()
        val screen = open(Intent().putExtra("edit_data_path", source.path).putExtra("edit_data_uri", uri.toString()))
        val bar = screen.findViewById<RangeSeekBar>(R.id.seek_bar)
        assertEquals(listOf(0.0, length), listOf(bar.selectedMinValue, bar.selectedMaxValue))
        // Start label, end label and clip length label: at first the whole 8 s is selected.
        assertEquals(listOf("00:00", "00:08", "00:08"), labels(screen))

        // Dragging the tail thumb from the right edge to the middle shortens the selection. Since
        // min is still 0, the span label shows the whole seconds of max.
        drag(bar, bar.width.toFloat(), bar.width / 2f, bar.width / 2f)
        assertTrue(bar.selectedMaxValue < length)
        assertEquals("00:0${(bar.selectedMaxValue / 1000).toInt()}", labels(screen)[2])
        // Dragging back to the right edge restores max to exactly the length, not a pixel-rounded
        // value.
        drag(bar, bar.width / 2f, bar.width.toFloat())
        assertEquals(length, bar.selectedMaxValue, 0.0)

        // One head step and two tail steps: 0 + 1000 = 1000 and 8000 − 2·1000 = 6000 ms. The span
        // label reads 6000 − 1000 = 5000 ms as 00:05, while the end label keeps the whole length.
        headPlus(screen).performClick()
        repeat(2) { screen.findViewById<View>(R.id.clip_tail_minus).performClick() }
        assertEquals(listOf(1000.0, 6000.0), listOf(bar.selectedMinValue, bar.selectedMaxValue))
        assertEquals(listOf("00:01", "00:08", "00:05"), labels(screen))
        // Half of the start bar reads 2s and a quarter of the end bar reads 1s, so both bars span
        // 4 s. That gives a 2 s fade-in and a 1 s fade-out over a 5 s clip.
        setSeek(screen.binding.startSeekBar, 0.5)
        setSeek(screen.binding.endSeekBar, 0.25)
        assertEquals(listOf("2s", "1s"), listOf(screen.binding.endTimeText.text.toString(), screen.binding.totalTimeText.text.toString()))
        screen.binding.nameEdit.setText("cut")

        save(screen, R.id.btn_m4a)
        val out = Device.storage("Music/AudioExtraction", "cut.m4a").canonicalFile
        // The screen goes on 2 s after the export: on a device the store's scan of the new file ends within them.
        Device.waitFor { AudioFileManager.queryAudioFiles(Device.app, false).any { it.path == out.path } }
        // Advancing the looper 2 s lets the delayed step run before the toast and the finish are
        // checked.
        idle(2000)
        // The output is 6000 − 1000 = 5000 ms long. Its first and last half seconds must be over 6
        // dB quieter than the middle, which the 2 s fade-in and 1 s fade-out produce.
        assertEquals(5.0, Device.probe(out.path).getValue("duration").toDouble(), 0.1)
        val middle = Device.meanVolume(out.path, 2.5)
        assertTrue(Device.meanVolume(out.path, 0.0) < middle - 6)
        assertTrue(Device.meanVolume(out.path, 4.5) < middle - 6)
        assertEquals("音频已保存", ShadowToast.getTextOfLatestToast())
        // The source is kept; only the clip is written.
        assertTrue(screen.isFinishing && source.isFile)

        val next = shadowOf(screen).nextStartedActivity
        assertEquals(MyAudioActivity::class.java.name, next.component!!.className)
        val myAudio = Robolectric.buildActivity(MyAudioActivity::class.java, next).setup().get()
        val list = myAudio.binding.audioList
        // The test waits for both the adapter count and the laid-out children because the list
        // fills asynchronously. The 8 s source lies in Music, outside My audio, so cut.m4a is the
        // only row.
        Device.waitFor { idle(20); list.adapter!!.itemCount == 1 && list.childCount == 1 }
        assertEquals("cut.m4a", list.getChildAt(0).findViewById<TextView>(R.id.audio_name).text.toString())
    }

    @Test
    fun stepsClampAtBothEndsAndKeepMinCutTime() {
        val source = Device.audio(Device.storage("Music", "long.wav"), 11.0)
        // The file is only described to the shadows, not put in the store, so the screen is opened
        // with a path and no Uri.
        Device.tell(source)
        val length = Device.durationMs(source.path).toDouble()
        val screen = open(Intent().putExtra("edit_data_path", source.path))
        val bar = screen.findViewById<RangeSeekBar>(R.id.seek_bar)
        fun selection() = listOf(bar.selectedMinValue, bar.selectedMaxValue)

        // A head minus at 0 and a tail plus at the length change nothing, and a tail step out and
        // back returns to exactly the length.
        screen.findViewById<View>(R.id.clip_head_minus).performClick()
        screen.findViewById<View>(R.id.clip_tail_plus).performClick()
        assertEquals(listOf(0.0, length), selection())
        screen.findViewById<View>(R.id.clip_tail_minus).performClick()
        screen.findViewById<View>(R.id.clip_tail_plus).performClick()
        assertEquals(listOf(0.0, length), selection())

        // A step that would leave less than minCutTime (3 s) is refused, head or tail.
        repeat(10) { headPlus(screen).performClick() }
        // For an 11 000 ms file, the head moves 1000 per step up to 8000, which leaves exactly
        // minCutTime; the remaining two steps are refused.
        assertEquals(listOf(length - bar.minCutTime, length), selection())
        // A tail step would now also leave less than minCutTime, so it is refused too, and the
        // span label reads 00:03.
        screen.findViewById<View>(R.id.clip_tail_minus).performClick()
        assertEquals(listOf(length - bar.minCutTime, length), selection())
        assertEquals("00:03", labels(screen)[2])
        // Ten head minus steps clamp at 0 rather than going negative.
        repeat(10) { screen.findViewById<View>(R.id.clip_head_minus).performClick() }
        assertEquals(listOf(0.0, length), selection())

        // A drag of the tail thumb stops where minCutTime is left.
        drag(bar, bar.width.toFloat(), 0f, 0f)
        // The 100 ms slack allows for the thumb position being converted from pixels.
        assertTrue(bar.selectedMaxValue - bar.selectedMinValue >= bar.minCutTime - 100)
        assertTrue(bar.selectedMaxValue < length)

        // Over 300 s minCutTime is a few pixels, kept to four decimals whatever the locale's decimal mark.
        val locale = Locale.getDefault()
        // GERMANY writes decimals with a comma. The default locale is JVM-wide, so the finally
        // block restores it for later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            // 8000 Hz mono keeps the 301 s file small, and a drag to the middle must still shorten
            // the selection.
            val hour = Device.audio(Device.storage("Music", "hour.wav"), 301.0, 8000, 1).also { Device.tell(it) }
            val longBar = open(Intent().putExtra("edit_data_path", hour.path)).findViewById<RangeSeekBar>(R.id.seek_bar)
            drag(longBar, longBar.width.toFloat(), longBar.width / 2f, longBar.width / 2f)
            assertTrue(longBar.selectedMaxValue < Device.durationMs(hour.path))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun saveRefusesEmptyNameFadesLongerThanSpanAndTakenName() {
        // A cut.m4a already in the app's folder makes the name chosen below a taken one.
        Device.put(Device.audio(Device.storage("Music/AudioExtraction", "cut.m4a"), 4.0))
        val source = Device.audio(Device.storage("Music", "song.wav"), 8.0)
        Device.tell(source)
        val screen = open(Intent().putExtra("edit_data_path", source.path))
        // The name field starts as the source's base name.
        assertEquals("song", screen.binding.nameEdit.text.toString())
        // Clearing the name and saving asks for a name by toast and opens no format dialog.
        screen.findViewById<View>(R.id.clip_clear).performClick()
        saveButton(screen).performClick()
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        screen.binding.nameEdit.setText("cut")
        // Five head steps leave 8 − 5 = 3 s, the shortest span allowed.
        repeat(5) { headPlus(screen).performClick() }
        assertEquals("00:03", labels(screen)[2])
        // A full start bar means a 4 s fade-in over the 3 s clip, and a full end bar the same for
        // the fade-out. Each is refused before any dialog opens.
        setSeek(screen.binding.startSeekBar, 1.0)
        saveButton(screen).performClick()
        assertEquals("淡入时长 超过了剪辑时长\n请重新调整", ShadowToast.getTextOfLatestToast())
        setSeek(screen.binding.startSeekBar, 0.0)
        setSeek(screen.binding.endSeekBar, 1.0)
        saveButton(screen).performClick()
        assertEquals("淡出时长 超过了剪辑时长\n请重新调整", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        // A fade as long as the span passes; the name and format My audio holds is refused.
        setSeek(screen.binding.endSeekBar, 0.75)
        // Three quarters of the end bar is 3 s, equal to the span, and that is accepted.
        assertEquals("3s", screen.binding.totalTimeText.text.toString())
        save(screen, R.id.btn_m4a)
        // The taken name is refused only after the format is chosen. Nothing is written to the
        // app's own music folder and the screen stays open.
        assertEquals("文件名已存在", ShadowToast.getTextOfLatestToast())
        assertFalse(File(screen.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "cut.m4a").exists())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun backDeletesExtractedSourceAndMissingPathCloses() {
        // With is_delete set, leaving by back deletes the source, here a file in the app's own
        // external music folder.
        val extracted = Device.audio(File(Device.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "x.mp3"), 4.0)
        Device.tell(extracted)
        val screen = open(Intent().putExtra("edit_data_path", extracted.path).putExtra("is_delete", true))
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        assertFalse(extracted.exists())

        // Without a path extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ClipAudioActivity::class.java, Intent()).setup().get().isFinishing)
    }

    private fun open(extras: Intent): ClipAudioActivity {
        val intent = Intent(Device.app, ClipAudioActivity::class.java).putExtras(extras)
        val screen = Robolectric.buildActivity(ClipAudioActivity::class.java, intent).setup().get()
        // After a 300 ms idle, the test waits for fadeSeekBar's max to pass 100, which marks the
        // screen as set up before the test touches it.
        idle(300)
        Device.waitFor { screen.binding.fadeSeekBar.max > 100 }
        return screen
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun labels(screen: ClipAudioActivity) =
        listOf(R.id.start_time, R.id.end_time, R.id.clip_duration).map { screen.findViewById<TextView>(it).text.toString() }

    private fun headPlus(screen: ClipAudioActivity): View = screen.findViewById(R.id.clip_head_plus)

    /**
     * The save button is found as the only Button directly under the root; single() fails if there
     * is none or more than one.
     */
    private fun saveButton(screen: ClipAudioActivity): Button {
        val root = screen.binding.root as ViewGroup
        return (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<Button>().single()
    }

    private fun save(screen: ClipAudioActivity, format: Int) {
        saveButton(screen).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val formats = listOf(R.id.btn_mp3, R.id.btn_aac, R.id.btn_m4a, R.id.btn_flac, R.id.btn_wav)
        // Unlike the convert dialog, all five formats are offered here, the source's own included.
        assertTrue(formats.all { dialog.findViewById<View>(it).visibility == View.VISIBLE })
        dialog.findViewById<View>(format).performClick()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
    }

    /** Down at the first x, moves through the rest, up at the last. */
    private fun drag(view: View, vararg xs: Float) {
        // All events share one down time, are 20 ms apart and sit at mid-height, and idle(0) then
        // runs what the touches posted. For example, drag(bar, w, w/2, w/2) is DOWN at the right
        // edge, then MOVE and UP at the middle.
        val t = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; xs.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(t, t + i * 20, action, x, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        idle(0)
    }

    /** A tap on the seek bar at the given fraction of its track. */
    private fun setSeek(bar: SeekBar, fraction: Double) {
        // For example, width 500 with 20 px padding on each side and a fraction of 0.25 gives 20 +
        // 0.25·460 = 135. Down and up at one x make a tap.
        val x = (bar.paddingLeft + fraction * (bar.width - bar.paddingLeft - bar.paddingRight)).toFloat()
        drag(bar, x, x)
    }
}
