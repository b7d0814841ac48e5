/*
 * Plays audio under Robolectric's shadow media player and checks the shared AudioPlayer's state
 * against the views bound to it: the bottom player of the audio lists and the clip screen's
 * controls. The player getters look up the singletons on each use. Lists are reached from
 * MainActivity as a user reaches them, after its shared list loads. Rows are found by file name
 * and tapped, and the main looper is idled or moved on by simulated time, so progress ticks and
 * completion callbacks run.
 */
package com.bratalia.audioextraction

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.audioextraction.activity.ClipAudioActivity
import com.bratalia.audioextraction.activity.MainActivity
import com.bratalia.audioextraction.activity.MyAudioActivity
import com.bratalia.audioextraction.activity.SelectAudioActivity
import com.bratalia.audioextraction.viewmodel.AppViewModel
import com.dalnolin.soundkit.app.AudioPlayer
import com.dalnolin.soundkit.app.MediaPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.math.roundToInt

/** Playback: the bottom player of the audio lists and the clip screen's player, on the shared AudioPlayer. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Resolved on each access, so a player replaced by release is never held stale.
     */
    private val player get() = MediaPlayerManager.getInstance().getMediaPlayer()
    private val audio get() = AudioPlayer.getInstance()

    // The player singletons outlive a test: each starts from a released player.
    @Before
    fun setUp() {
        // Prepares the device first; the release that follows then clears any player left over by
        // an earlier test.
        Device.setUp()
        audio.release()
    }

    /**
     * The target activity is built from the intent MainActivity started, so it gets whatever
     * extras MainActivity put on it.
     */
    private fun <T : Activity> fromHome(cls: Class<T>, card: Int): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Device.waitFor { main.getViewModel(AppViewModel::class.java).audioList.value != null }
        main.findViewById<View>(card).performClick()
        return Robolectric.buildActivity(cls, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Polls for a row with that name, idling 1 ms each round so the list can bind and lay out new
     * rows.
     */
    private fun row(list: RecyclerView, name: String): View {
        var row: View? = null
        Device.waitFor {
            looper.idleFor(Duration.ofMillis(1))
            row = (0 until list.childCount).map(list::getChildAt).find { it.findViewById<TextView>(R.id.audio_name).text == name }
            row != null
        }
        return row!!
    }

    private fun tap(list: RecyclerView, name: String) {
        // Taps the row's audio_play button and then runs everything the tap posted.
        row(list, name).findViewById<View>(R.id.audio_play).performClick()
        looper.idle()
    }

    /**
     * The audio_play button's text, which the tests read as the row's play label.
     */
    private fun label(list: RecyclerView, name: String) = row(list, name).findViewById<TextView>(R.id.audio_play).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Down lands just inside the left padding; move and up land at the fraction of the track
     * width. With width 200, padding 10 on each side and fraction 0.8, x = 10 + 180 × 0.8 = 154.
     */
    private fun drag(bar: SeekBar, fraction: Float) {
        val y = bar.height / 2f
        val to = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to bar.paddingLeft + 1f, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        looper.idle()
    }

    private fun clip(file: File, uri: String? = null): ClipAudioActivity {
        // A missing uri puts a null extra.
        val intent = Intent(Device.app, ClipAudioActivity::class.java).putExtra("edit_data_path", file.path).putExtra("edit_data_uri", uri)
        return Robolectric.buildActivity(ClipAudioActivity::class.java, intent).setup().get()
    }

    /**
     * The resource the cut button's drawable was made from, which tells the play icon from the
     * pause icon.
     */
    private fun icon(clip: ClipAudioActivity) = shadowOf(clip.binding.cutButton.drawable).createdFromResId

    @Test
    fun bottomPlayerInMyAudioPlaysPausesSeeksAndCloses() {
        val file = Device.audio(Device.storage("Music/AudioExtraction", "a.mp3"), 5.0)
        Device.put(file)
        val my = fromHome(MyAudioActivity::class.java, R.id.main_my_audio_card)
        val bottom = my.binding.bottomPlayView
        val bar = bottom.findViewById<SeekBar>(R.id.bottom_play_seek_bar)

        // First tap: the bottom player shows, names the file and starts playing.
        tap(my.binding.audioList, "a.mp3")
        assertEquals(View.VISIBLE, bottom.visibility)
        assertEquals("a.mp3", bottom.text(R.id.bottom_play_duration))
        // The title reads size/time, with the size in KB (within 0.005 of bytes / 1024) and the
        // time as mm:ss of whole seconds.
        val (size, time) = bottom.text(R.id.bottom_play_title).split("/")
        assertEquals(file.length() / 1024.0, size.removeSuffix("KB").toDouble(), 0.005)
        assertEquals(String.format("00:%02d", Device.durationMs(file.path) / 1000), time)
        assertTrue(player.isPlaying)
        // The bar counts whole seconds, so a 5 s file gives a max of 5.
        assertEquals(Device.durationMs(file.path) / 1000, bar.max.toLong())

        looper.idleFor(Duration.ofMillis(2500))
        // After 2.5 s the bar has moved off 0 but not past the player's whole-second position.
        assertTrue(bar.progress in 1..player.currentPosition / 1000)

        // A second tap pauses: the position must stay put across a further second.
        tap(my.binding.audioList, "a.mp3")
        val at = player.currentPosition
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(player.isPlaying)
        assertEquals(at, player.currentPosition)
        tap(my.binding.audioList, "a.mp3")
        assertTrue(player.isPlaying)

        drag(bar, 0.8f)
        // With max 5, 80% gives progress 4, and the player is expected at 4 × 1000 = 4000 ms.
        assertEquals((bar.max * 0.8f).roundToInt(), bar.progress)
        assertEquals(bar.progress * 1000, player.currentPosition)

        // The close icon hides the view, stops playback and returns the shadow player to IDLE.
        bottom.findViewById<View>(R.id.bottom_play_icon).performClick()
        assertEquals(View.GONE, bottom.visibility)
        assertFalse(player.isPlaying)
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).state)
    }

    @Test
    fun clipScreenLoadsAndTogglesPlay() {
        val file = Device.audio(Device.storage("Music", "c.mp3"), 7.0)
        val clip = clip(file, Device.put(file).toString())
        looper.idleFor(Duration.ofMillis(300))
        val ms = Device.durationMs(file.path)
        // The fade bar counts milliseconds and must match the file's length within 1.
        assertEquals(ms.toDouble(), clip.binding.fadeSeekBar.max.toDouble(), 1.0)
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.ic_play, icon(clip))

        clip.binding.cutButton.performClick()
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.ic_pause, icon(clip))
        looper.idleFor(Duration.ofMillis(2500))
        val at = clip.binding.fadeSeekBar.progress
        // After 2.5 s, progress is at least 1000 ms and not past the player; the hint shows it as
        // mm:ss.
        assertTrue(at in 1000..player.currentPosition)
        assertEquals(String.format("00:%02d", at / 1000), clip.binding.hintText.text.toString())

        // The cut button toggles pause and play, and each switch flips the icon.
        clip.binding.cutButton.performClick()
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.ic_play, icon(clip))
        clip.binding.cutButton.performClick()
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.ic_pause, icon(clip))
    }

    @Test
    fun toggleHoldsToOnePathAndTheEndsClearIt() {
        val a = Device.audio(Device.storage("Music", "a.mp3"), 3.0)
        val b = Device.audio(Device.storage("Music", "b.mp3"), 3.0)
        Device.put(a)
        Device.put(b)
        val select = fromHome(SelectAudioActivity::class.java, R.id.main_format_card)
        val list = select.binding.songList
        val bottom = select.binding.bottomPlayView

        // Another item starts afresh instead of pausing, and takes the playing mark.
        tap(list, "a.mp3")
        // Tapping another row starts it afresh and moves the path to b.
        tap(list, "b.mp3")
        assertEquals(b.path, audio.getCurrentPathValue())
        assertTrue(player.isPlaying)
        assertEquals("b.mp3", bottom.text(R.id.bottom_play_duration))
        assertEquals(listOf("播放", "播放中"), listOf(label(list, "a.mp3"), label(list, "b.mp3")))

        // A paused item is resumed only by its own tap; another item plays afresh, not paused.
        tap(list, "b.mp3")
        assertTrue(audio.isPaused())
        // No idle here: isPaused must already be false when the click returns, before posted work
        // runs.
        row(list, "a.mp3").findViewById<View>(R.id.audio_play).performClick()
        assertFalse(audio.isPaused())
        looper.idle()
        assertEquals(a.path, audio.getCurrentPathValue())
        assertTrue(player.isPlaying)
        assertEquals("a.mp3", bottom.text(R.id.bottom_play_duration))

        // Completion clears the path to "" and returns the bar to the start.
        looper.idleFor(Duration.ofMillis(Device.durationMs(a.path) + 100))
        assertFalse(player.isPlaying)
        assertEquals("", audio.getCurrentPathValue())
        assertEquals(0, bottom.findViewById<SeekBar>(R.id.bottom_play_seek_bar).progress)
        assertEquals("播放", label(list, "a.mp3"))

        // After the end the same item plays again; closing releases it: the path is "" again.
        tap(list, "a.mp3")
        // Playback starts again from the cleared state.
        assertTrue(player.isPlaying)
        bottom.findViewById<View>(R.id.bottom_play_icon).performClick()
        assertEquals("", audio.getCurrentPathValue())
        assertEquals("播放", label(list, "a.mp3"))
    }

    @Test
    fun fadeCapHalvesTenSecondsAndKeepsTheLayoutsAbove() {
        // 10 s expects a cap of 5 on both bars; 10.5 s expects null, meaning the layout's own max
        // stays.
        for ((seconds, cap) in listOf(10.0 to 5, 10.5 to null)) {
            val clip = clip(Device.audio(Device.storage("Music", "f$seconds.wav"), seconds))
            // Read before idling, so the value set by the layout comes before anything the loaded
            // audio could change.
            val layoutMax = clip.binding.startSeekBar.max
            looper.idleFor(Duration.ofMillis(300))
            // The message names the length, so a failure shows which case broke.
            assertEquals("$seconds s", cap ?: layoutMax, clip.binding.startSeekBar.max)
            assertEquals("$seconds s", cap ?: layoutMax, clip.binding.endSeekBar.max)
        }
    }

    @Test
    fun unreadableFileReportsTheErrorAndReleases() {
        val file = Device.audio(Device.storage("Music", "bad.mp3"), 2.0)
        Device.put(file)
        val select = fromHome(SelectAudioActivity::class.java, R.id.main_format_card)
        // The row was listed while the file was valid; overwriting it now leaves a row the player
        // cannot read.
        file.writeText("not audio")
        tap(select.binding.songList, "bad.mp3")
        // The list's error toast, a cleared path and a stopped player.
        assertEquals("抱歉出现错误 请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("", audio.getCurrentPathValue())
        assertFalse(player.isPlaying)

        // The clip screen on the same file shows its own error toast, clears the path and
        // finishes.
        val clip = clip(file)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals("抱歉加载音频错误 请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("", audio.getCurrentPathValue())
        assertTrue(clip.isFinishing)
    }
}
