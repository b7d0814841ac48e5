package com.bratalia.audioextraction

import android.app.Application
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.webkit.MimeTypeMap
import com.android.providers.media.MediaProvider
import com.dalnolin.soundkit.app.StoragePermissions
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileDescriptor
import java.nio.file.Files
import java.nio.file.Path
import kotlin.math.roundToInt

/**
 * The host's part of the tests: what a phone gives the app. Real media files made by ffmpeg, the media
 * store (the stand-in provider), the storage permission, and the media facts Robolectric's shadows need,
 * measured by ffprobe on the real file.
 */
object Device {
    val app: Application get() = RuntimeEnvironment.getApplication()
    private val STORAGE = File("target/device-storage").absoluteFile

    /** Registers the media store, grants or withholds storage, and lets the shadows read real files. */
    fun setUp(granted: Boolean = true) {
        // One storage for the whole run, emptied for each test: the app keeps its output folder's path.
        STORAGE.deleteRecursively()
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath())
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        if (granted) shadowOf(app).grantPermissions(*StoragePermissions.PERMISSIONS)
        else shadowOf(app).denyPermissions(*StoragePermissions.PERMISSIONS)
        // A descriptor stands for the file it is open on, so the facts registered for a path serve it too.
        DataSource.setFileDescriptorTransform { fd, _ -> Files.readSymbolicLink(Path.of("/proc/self/fd/" + fdNumber(fd))).toString() }
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            // A file ffprobe cannot read has no facts: setDataSource throws, as a player fails to load it.
            probe(path)["duration"]?.let { ShadowMediaPlayer.MediaInfo((it.toDouble() * 1000).roundToInt(), 0) }
        }
    }

    private fun fdNumber(fd: FileDescriptor): Int =
        FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.getInt(fd)

    fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-y", *args).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { out }
    }

    /** Audio: a sine of the given length; the format follows the extension. */
    fun audio(file: File, seconds: Double, rate: Int = 44100, channels: Int = 2): File {
        file.parentFile?.mkdirs()
        ffmpeg("-f", "lavfi", "-i", "sine=f=440:d=$seconds:r=$rate", "-ac", "$channels", file.path)
        return file
    }

    /** A video with a sound track. */
    fun video(file: File, seconds: Double): File {
        file.parentFile?.mkdirs()
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=$seconds:s=160x120:r=10", "-f", "lavfi", "-i", "sine=f=300:d=$seconds",
            "-shortest", "-c:v", "mpeg4", "-c:a", "aac", file.path)
        return file
    }

    /** ffprobe's figures: duration (s), codec_name, sample_rate, channels, bit_rate, codec_type of the first stream. */
    fun probe(path: String): Map<String, String> {
        if (!File(path).isFile) return emptyMap()
        val process = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
            "format=duration,bit_rate:stream=codec_name,sample_rate,channels,codec_type", "-of", "default=nw=1", path).start()
        val map = LinkedHashMap<String, String>()
        process.inputStream.bufferedReader().readLines().forEach { map.putIfAbsent(it.substringBefore('='), it.substringAfter('=')) }
        process.waitFor()
        return map
    }

    fun durationMs(path: String): Long = (probe(path).getValue("duration").toDouble() * 1000).toLong()

    /** ffmpeg volumedetect's mean volume (dB) of half a second from the given time. */
    fun meanVolume(path: String, from: Double): Double {
        val process = ProcessBuilder("ffmpeg", "-nostdin", "-ss", "$from", "-t", "0.5", "-i", path, "-af", "volumedetect", "-f", "null", "-")
            .redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        process.waitFor()
        return Regex("mean_volume: (-?[0-9.]+) dB").find(out)!!.groupValues[1].toDouble()
    }

    /** Tells the retriever and extractor shadows what ffprobe measures of the file. */
    fun tell(file: File) {
        val facts = probe(file.path)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        val duration = durationMs(file.path).toString()
        for (source in listOf(DataSource.toDataSource(file.path),
                DataSource.toDataSource(app, Uri.parse(Uri.encode(Uri.decode(file.path)))), DataSource.toDataSource(app, Uri.fromFile(file)))) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mimeType)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration)
        }
        val format = MediaFormat.createAudioFormat("audio/" + facts.getValue("codec_name"), facts.getValue("sample_rate").toInt(), facts.getValue("channels").toInt())
        facts["bit_rate"]?.toIntOrNull()?.let { format.setInteger(MediaFormat.KEY_BIT_RATE, it) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(0))
    }

    /** Puts a real file on the device the way its scanner would: in the media store and known to the shadows. */
    fun put(file: File): Uri {
        tell(file)
        return MediaProvider.scanFile(app, file.path)!!
    }

    /** <external storage>/<folder>/<name> */
    fun storage(folder: String, name: String) = File(Environment.getExternalStorageDirectory(), "$folder/$name")

    /** Runs the main looper until the condition holds, while background work (ffmpeg, queries) goes on. */
    fun waitFor(seconds: Int = 60, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
