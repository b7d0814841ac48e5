/*
 * Drives the home screen, the picker and My audio through Robolectric, on real sine files that
 * Device writes into external storage and registers in the media store. Files directly in
 * Music/AudioExtraction count as the app's own and show on the second tab and in My audio, while
 * files anywhere else, a subfolder of that folder included, show on the local tab. Each test
 * builds the next screen from the intent the previous one started, so the hand-off extras are
 * checked as the app would receive them. Exports are waited for through the app's media store
 * query and then checked with ffprobe on the written file.
 */
package com.bratalia.audioextraction

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.audioextraction.activity.ClipAudioActivity
import com.bratalia.audioextraction.activity.MainActivity
import com.bratalia.audioextraction.activity.MyAudioActivity
import com.bratalia.audioextraction.activity.SelectAudioActivity
import com.bratalia.audioextraction.viewmodel.AppViewModel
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

/** The audio lists: SelectAudioActivity's tabs in pick and convert mode, and My audio with its item menu. */
@RunWith(RobolectricTestRunner::class)
class AudioListTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Each test starts on emptied storage, a fresh media store registration and granted storage
     * permissions.
     */
    @Before
    fun setUp() = Device.setUp()

    /**
     * Writes a sine of the given length to external storage under folder and name, and registers
     * it. The canonical file is returned so that its path compares with the resolved paths the app
     * hands on, and the Uri is the file's media store row. For example, put("Music", "five.mp3",
     * 5.0) gives a file of about 5 s at Music/five.mp3.
     */
    private fun put(folder: String, name: String, seconds: Double): Pair<File, Uri> =
        Device.storage(folder, name).let { Pair(it.canonicalFile, Device.put(Device.audio(it, seconds))) }

    /** The home screen, its shared list loaded. */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { m -> Device.waitFor { m.getViewModel(AppViewModel::class.java).audioList.value != null } }

    /**
     * Taps a card on the given screen, then builds the target activity from that very started
     * intent, so the target reads exactly the extras the card put there.
     */
    private fun <T : Activity> open(from: Activity, card: Int, cls: Class<T>): T {
        from.findViewById<View>(card).performClick()
        return Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** The rows a list shows, by the name they show. */
    private fun rows(list: RecyclerView): Map<String, View> {
        // The 50 ms idle lets the adapter's posted updates lay the rows out. Only laid-out
        // children are seen, and two rows showing one name would collapse to the last.
        looper.idleFor(Duration.ofMillis(50))
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.audio_name).text.toString() }
    }

    /**
     * The dialog Robolectric saw created most recently; click reaches a view inside it.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun click(id: Int) = dialog().findViewById<View>(id).performClick()

    /**
     * True once the app's own media store query lists the file's path, meaning the export has been
     * scanned in and not just written.
     */
    private fun stored(file: File) = AudioFileManager.queryAudioFiles(Device.app, false).any { it.path == file.path }

    /** Chooses a format in the open dialog, waits for the export; 1 s later the screen goes on. */
    private fun render(button: Int, out: File) {
        click(button)
        click(R.id.btn_confirm)
        // While the export runs, the same dialog stays open and shows its progress view.
        assertTrue(dialog().isShowing && dialog().findViewById<View>(R.id.progress) != null)
        Device.waitFor { stored(out) }
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(dialog().isShowing)
    }

    @Test
    fun pickModeListsBothTabsAndReturnsALongItemToTheClipScreen() {
        // The 5 s and 2 s files in Music are local, and mine.mp3 in the app's folder belongs on
        // the second tab.
        val (five, fiveUri) = put("Music", "five.mp3", 5.0)
        put("Music", "two.mp3", 2.0)
        put("Music/AudioExtraction", "mine.mp3", 4.0)
        val main = home()
        main.findViewById<View>(R.id.main_edit_card).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val select = Robolectric.buildActivity(SelectAudioActivity::class.java, request).setup().get()
        val tabs = select.binding.tabLayout
        assertEquals(listOf("本地音频", "我的音频"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(setOf("five.mp3", "two.mp3"), rows(select.binding.songList).keys)
        assertEquals(setOf("mine.mp3"), rows(select.binding.searchList).keys)
        tabs.getTabAt(1)!!.select()
        assertEquals(1, select.binding.pager.currentItem)

        // The 2 s file is refused with the too-short toast and the picker stays open. The 5 s file
        // ends the picker with RESULT_OK and both its path and its content Uri.
        rows(select.binding.songList).getValue("two.mp3").performClick()
        assertEquals("音频时间太短了", ShadowToast.getTextOfLatestToast())
        assertFalse(select.isFinishing)
        rows(select.binding.songList).getValue("five.mp3").performClick()
        assertTrue(select.isFinishing)
        val result = shadowOf(select).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertEquals(five.path, result.getStringExtra("edit_data_path"))
        assertEquals(fiveUri.toString(), result.getStringExtra("edit_data_uri"))

        // Handing the picker's result back to home makes it start the clip screen with the same
        // two extras.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        looper.idle()
        val clip = shadowOf(main).nextStartedActivity
        assertEquals(ClipAudioActivity::class.java.name, clip.component!!.className)
        assertEquals(five.path, clip.getStringExtra("edit_data_path"))
        assertEquals(fiveUri.toString(), clip.getStringExtra("edit_data_uri"))
    }

    @Test
    fun convertModeTurnsAWavIntoAnMp3ThatMyAudioLists() {
        put("Music", "tone.wav", 4.0)
        val select = open(home(), R.id.main_format_card, SelectAudioActivity::class.java)
        rows(select.binding.songList).getValue("tone.wav").performClick()
        // The format dialog hides the button for the source's own format, here wav.
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.btn_wav).visibility)
        // The mp3 lands in the app's folder under the source's base name.
        val out = Device.storage("Music/AudioExtraction", "tone.mp3").canonicalFile
        render(R.id.btn_mp3, out)
        assertEquals("mp3", Device.probe(out.path)["codec_name"])
        // Conversion keeps the length: the 4 s source gives 4000 ms, within 100 ms.
        assertEquals(4000.0, Device.durationMs(out.path).toDouble(), 100.0)

        // After the export, the picker finishes and starts My audio, which must come to list the
        // new file.
        val next = shadowOf(select).nextStartedActivity
        assertTrue(select.isFinishing)
        val my = Robolectric.buildActivity(MyAudioActivity::class.java, next).setup().get()
        Device.waitFor { "tone.mp3" in rows(my.binding.audioList) }
    }

    /** Opens the item's "more" menu and taps the option showing [word]. */
    private fun menu(my: MyAudioActivity, name: String, word: String) {
        Device.waitFor { name in rows(my.binding.audioList) }
        rows(my.binding.audioList).getValue(name).findViewById<View>(R.id.audio_more).performClick()
        // The menu is the latest popup window; single() fails unless exactly one option shows the
        // word.
        val options = shadowOf(Device.app).latestPopupWindow.contentView as ViewGroup
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.single { it.text == word }.performClick()
    }

    /**
     * Types the new base name into the rename dialog and confirms.
     */
    private fun rename(to: String) {
        dialog().findViewById<EditText>(R.id.input_name).setText(to)
        click(R.id.confirm_button)
    }

    @Test
    fun myAudioMenuActsOnTheRealFile() {
        // a is 4 s and b is 2 s, so editing b is refused later as too short.
        val (a, _) = put("Music/AudioExtraction", "a.mp3", 4.0)
        val (b, bUri) = put("Music/AudioExtraction", "b.mp3", 2.0)
        val my = open(home(), R.id.main_my_audio_card, MyAudioActivity::class.java)
        val c = File(a.parentFile, "c.mp3")

        menu(my, "a.mp3", "重命名")
        // The rename field is prefilled with the base name, without .mp3.
        assertEquals("a", dialog().findViewById<EditText>(R.id.input_name).text.toString())
        rename("c")
        // Renaming moves the file itself and closes the dialog, and the length survives the move.
        assertFalse(a.exists() || dialog().isShowing)
        assertEquals(4000.0, Device.durationMs(c.path).toDouble(), 100.0)
        assertEquals(setOf("b.mp3", "c.mp3"), rows(my.binding.audioList).keys)
        Device.tell(c) // the device's retriever reads any file; the shadows know only told ones

        // Editing the 2 s file only shows the toast; no screen starts.
        menu(my, "b.mp3", "编辑")
        assertEquals("音频时间太短了", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(my).nextStartedActivity)
        menu(my, "c.mp3", "编辑")
        val clip = shadowOf(my).nextStartedActivity
        assertEquals(ClipAudioActivity::class.java.name, clip.component!!.className)
        assertEquals(c.path, clip.getStringExtra("edit_data_path"))
        // The clip screen gets c's path and a media store Uri for the renamed file.
        assertTrue(clip.getStringExtra("edit_data_uri")!!.startsWith("content://media/"))

        menu(my, "c.mp3", "分享")
        // Sharing starts its chooser asynchronously, hence the wait. The stream of the wrapped
        // send intent must read back as exactly c's bytes.
        Device.waitFor { shadowOf(my).peekNextStartedActivity() != null }
        val chooser = shadowOf(my).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val stream = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertTrue(Device.app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.contentEquals(c.readBytes()))

        menu(my, "c.mp3", "转换格式")
        // For an mp3 source it is the mp3 button that is hidden, and ffprobe reports the wav
        // output as 16-bit little-endian PCM.
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.btn_mp3).visibility)
        val wav = File(a.parentFile, "c.wav")
        render(R.id.btn_wav, wav)
        assertEquals("pcm_s16le", Device.probe(wav.path)["codec_name"])
        Device.waitFor { "c.wav" in rows(my.binding.audioList) }

        menu(my, "b.mp3", "删除")
        // The delete confirmation's title, message and two buttons, in that order.
        assertEquals(listOf("删除音频", "删除后无法恢复，确定删除这个音频吗？", "确定删除", "取消"),
            listOf(R.id.tv_title, R.id.tv_message, R.id.btn_yes, R.id.btn_no).map { dialog().findViewById<TextView>(it).text.toString() })
        click(R.id.btn_yes)
        assertFalse(b.exists())
        // Deleting removes the file at once and its media store row asynchronously; the list then
        // keeps c.mp3 and the new c.wav.
        Device.waitFor { Device.app.contentResolver.query(bUri, null, null, null, null)!!.use { it.count == 0 } }
        assertEquals(setOf("c.mp3", "c.wav"), rows(my.binding.audioList).keys)
    }

    @Test
    fun listsSplitByTheExactParentFolderAndFollowTheSharedList() {
        put("Music", "x.mp3", 1.0)
        // z sits one level below the app's folder, which does not make it the app's own.
        put("Music/AudioExtraction/sub", "z.mp3", 1.0)
        val main = home()
        val my = open(main, R.id.main_my_audio_card, MyAudioActivity::class.java)
        // With nothing directly in the app's folder, My audio shows its empty image and no rows.
        looper.idle()
        assertEquals(View.VISIBLE, my.binding.emptyImage.visibility)
        assertEquals(emptySet<String>(), rows(my.binding.audioList).keys)

        put("Music/AudioExtraction", "y.mp3", 1.0)
        // Reloading the home screen's view model is enough for the already open My audio to show
        // y, so both screens read one shared list.
        main.getViewModel(AppViewModel::class.java).loadData(Device.app)
        Device.waitFor { "y.mp3" in rows(my.binding.audioList) }
        assertEquals(setOf("y.mp3"), rows(my.binding.audioList).keys)
        assertEquals(View.GONE, my.binding.emptyImage.visibility)

        val select = open(main, R.id.main_format_card, SelectAudioActivity::class.java)
        // The picker splits the same list: x and z go on the local tab and y on the second.
        assertEquals(setOf("x.mp3", "z.mp3"), rows(select.binding.songList).keys)
        assertEquals(setOf("y.mp3"), rows(select.binding.searchList).keys)
    }

    @Test
    fun formatDialogHidesOnlyTheOwnFormatAndWantsAChoice() {
        put("Music", "song.flac", 1.0)
        val select = open(home(), R.id.main_format_card, SelectAudioActivity::class.java)
        rows(select.binding.songList).getValue("song.flac").performClick()
        // Only flac, the source's own format, is hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE),
            listOf(R.id.btn_mp3, R.id.btn_aac, R.id.btn_m4a, R.id.btn_flac, R.id.btn_wav).map { dialog().findViewById<View>(it).visibility })
        // Confirming with no format chosen asks for a choice by toast and keeps the dialog open.
        click(R.id.btn_confirm)
        assertEquals("请选择格式", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        // Cancel closes the dialog and starts nothing.
        click(R.id.btn_cancel)
        looper.idle()
        assertFalse(dialog().isShowing)
        assertNull(shadowOf(select).nextStartedActivity)

        // An export the store cannot write (a file holds the folder's name) ends the progress too.
        Device.storage("Music", "AudioExtraction").apply { deleteRecursively(); writeText("") }
        rows(select.binding.songList).getValue("song.flac").performClick()
        click(R.id.btn_mp3)
        click(R.id.btn_confirm)
        // The failure is reported after background work, so the toast is waited for rather than
        // checked once.
        Device.waitFor { ShadowToast.getTextOfLatestToast() == "转换失败了" }
        assertFalse(dialog().isShowing)
    }

    @Test
    fun renameRefusesATakenAndAnEmptyName() {
        val (a, _) = put("Music/AudioExtraction", "a.mp3", 1.0)
        val (b, _) = put("Music/AudioExtraction", "b.mp3", 1.0)
        val my = open(home(), R.id.main_my_audio_card, MyAudioActivity::class.java)
        menu(my, "a.mp3", "重命名")
        // A name another file already has is refused by toast, and the dialog stays open for
        // another try.
        rename("b")
        assertEquals("该名称已存在", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        // An empty name is refused the same way. Neither attempt touches either file or the list.
        rename("")
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing && a.exists() && b.exists())
        assertEquals(setOf("a.mp3", "b.mp3"), rows(my.binding.audioList).keys)
    }
}
