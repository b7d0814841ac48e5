/*
 * Checks how the app reads and writes the device media store: the shared audio list MainActivity
 * loads, rename and delete of store rows, the extractor's format facts, and unique output names.
 * Files are created on disk and inserted with Device.put or scanned before MainActivity starts.
 * start waits until the view model's list is no longer null, so assertions read a loaded list.
 * scans idles the background looper and then the main looper, so scan callbacks have run before
 * rows are counted.
 */
package com.bratalia.audioextraction

import android.media.MediaFormat
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.android.internal.os.BackgroundThread
import com.bratalia.audioextraction.activity.MainActivity
import com.bratalia.audioextraction.viewmodel.AppViewModel
import com.dalnolin.soundkit.app.AudioFileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The device's media store as AudioFileManager reads and writes it, and the shared list (AppViewModel). */
@RunWith(RobolectricTestRunner::class)
class MediaStoreTest {
    /**
     * A getter, so it follows the application set up for the current test.
     */
    private val app get() = Device.app
    /**
     * Set by start; reading it before start throws, because it is lateinit.
     */
    private lateinit var model: AppViewModel

    @Before
    fun setUp() = Device.setUp()

    /**
     * Canonical, so the path matches what the list reports; the pair is the file and the Uri that
     * Device.put returns.
     */
    private fun put(folder: String, name: String, seconds: Double = 2.0): Pair<File, Uri> =
        Device.storage(folder, name).canonicalFile.let { Pair(it, Device.put(Device.audio(it, seconds))) }

    /** MainActivity started as the app starts it, once its shared list has loaded. */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        model = it.getViewModel(AppViewModel::class.java)
        // A null value means the list has not loaded yet.
        Device.waitFor { model.audioList.value != null }
    }

    private fun scans() {
        // Scan work is handled on the framework's BackgroundThread and answers back on the main
        // thread, hence this order.
        shadowOf(BackgroundThread.getHandler().looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts rows in the external Files table whose _data equals path, whatever the media type; 0
     * means no row is left.
     */
    private fun rows(path: String) = app.contentResolver.query(MediaStore.Files.getContentUri("external"), null,
        "_data=?", arrayOf(path), null)!!.use { it.count }

    /**
     * The app's external music folder, where buildUniquePath puts output files.
     */
    private fun renders() = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!

    @Test
    fun startLoadsTheDeviceAudioIntoTheSharedList() {
        val put = listOf(put("Music", "song.mp3", 3.0), put("Recordings", "memo.wav"))
        // A file in the output folder that is not in the store; start is expected to delete it.
        val leftover = Device.audio(File(renders(), "old.mp3"), 1.0)
        start()
        // Keyed by path; the !! fails if any item has no path.
        val items = model.audioList.value!!.associateBy { it.path!! }
        assertEquals(put.map { it.first.path }.toSet(), items.keys)
        for ((file, uri) in put) {
            val item = items.getValue(file.path)
            assertEquals(listOf(file.name, file.parentFile!!.name, uri), listOf(item.fileName, item.parentFolderName, item.uri))
            assertEquals(file.length(), item.size)
            // Duration must be within 1 ms of the probed length.
            assertEquals(Device.durationMs(file.path).toDouble(), item.duration.toDouble(), 1.0)
        }
        assertFalse(leftover.exists())
    }

    @Test
    fun aFileGoneFromDiskCannotBeRenamedAndItsRowIsDeletedOnce() {
        // The row is inserted and then the file deleted, so the row outlives the file.
        val (gone, uri) = put("Music/AudioExtraction", "a.mp3")
        gone.delete()
        assertFalse(AudioFileManager.renameFile(app, gone.path, gone.parent + "/b.mp3"))
        // The first delete succeeds and removes the row; the second returns false, since nothing
        // is left.
        assertTrue(AudioFileManager.deleteMedia(app, gone.path, uri))
        assertEquals(0, rows(gone.path))
        assertFalse(AudioFileManager.deleteMedia(app, gone.path, uri))
    }

    @Test
    fun audioInfoGivesTheExtractorFactsAndLeavesMissingKeysOut() {
        val stereo = Device.audio(Device.storage("Music", "s.mp3"), 1.0, 22050, 2).also(Device::tell)
        val facts = Device.probe(stereo.path)
        // The expected map renames the probe's keys to the extractor's: "channels" to
        // "channel-count", "sample_rate" to "sample-rate", "bit_rate" to "bitrate".
        val real = mapOf("channel-count" to facts.getValue("channels").toInt(),
            "sample-rate" to facts.getValue("sample_rate").toInt(), "bitrate" to facts.getValue("bit_rate").toInt())
        assertEquals(real, AudioFileManager.getAudioInfoFromPath(stereo.path))
        ParcelFileDescriptor.open(stereo, ParcelFileDescriptor.MODE_READ_ONLY).use {
            assertEquals(real, AudioFileManager.getAudioInfoFromFd(it))
        }

        // Told everything but the bit rate, that key alone is missing (callers then apply 128000); untold, all are.
        val noRate = Device.audio(Device.storage("Music", "n.mp3"), 1.0, 22050, 2)
        // createAudioFormat sets only mime, sample rate and channel count, so this track has no
        // bitrate key; the empty byte array gives it no samples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(noRate.path), MediaFormat.createAudioFormat(
            "audio/" + facts.getValue("codec_name"), real.getValue("sample-rate"), real.getValue("channel-count")), ByteArray(0))
        assertEquals(real - "bitrate", AudioFileManager.getAudioInfoFromPath(noRate.path))
        val untold = Device.audio(Device.storage("Music", "u.mp3"), 1.0)
        // No format is given for this file, so every key is left out.
        assertEquals(emptyMap<String, Int>(), AudioFileManager.getAudioInfoFromPath(untold.path))
    }

    @Test
    fun listKeepsAudioWithSizeOnDiskNewestFirstAndUniquePathAvoidsTakenNames() {
        val old = Device.storage("Music", "old.mp3").canonicalFile
        // The modified time is set 100 s in the past, so old sorts after new.
        Device.audio(old, 1.0).setLastModified(System.currentTimeMillis() - 100_000)
        Device.put(old)
        val (new, _) = put("Music", "new.wav")
        // A video in the store, which must stay out of the audio list.
        Device.put(Device.video(Device.storage("Movies", "v.mp4"), 1.0))
        val picture = Device.storage("Pictures", "p.png").apply { parentFile!!.mkdirs() }
        Device.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=16x16", "-frames:v", "1", picture.path)
        val notes = Device.storage("Documents", "notes.txt").apply { parentFile!!.mkdirs(); writeText("notes") }
        val empty = Device.storage("Music", "empty.mp3").apply { createNewFile() }
        // A picture, a text file and a zero-byte mp3 are scanned so each gets a row, yet none may
        // show in the list.
        for (file in listOf(picture, notes, empty)) AudioFileManager.scanFile(app, file.path)
        // A row whose file is gone.
        put("Music", "gone.mp3").first.delete()
        scans()
        assertEquals(listOf(1, 1, 1), listOf(picture, notes, empty).map { rows(it.canonicalPath) })
        start()
        // Only the two real audio files with a size remain, newest first.
        assertEquals(listOf(new.path, old.path), model.audioList.value!!.map { it.path })

        // No new.mp3 exists yet in the output folder, so the source's base name takes the new
        // extension: new.wav gives new.mp3.
        val first = AudioFileManager.buildUniquePath(app, new.path, "mp3")
        assertEquals(File(renders(), "new.mp3").absolutePath, first)
        // With that name taken, the next call adds a suffix of five two-digit groups joined by
        // dashes.
        File(first).writeText("taken")
        val second = File(AudioFileManager.buildUniquePath(app, new.path, "mp3"))
        assertEquals(renders().absolutePath, second.parent)
        assertTrue(second.name, second.name.matches(Regex("new_\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp3")))
        // buildUniquePath only gives a path; it does not create the file.
        assertFalse(second.exists())
    }
}
