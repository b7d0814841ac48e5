package com.bratalia.audioextraction

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Pair
import com.dalnolin.soundkit.SoundItem
import com.dalnolin.soundkit.SoundKit
import com.dalnolin.soundkit.SoundParam
import com.dalnolin.soundkit.app.AudioFileManager
import com.dalnolin.soundkit.media.FfmpegCommands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** SoundKit.render on real media, with items built as MainActivity, ClipAudioActivity and SelectAudioActivity build them. */
@RunWith(RobolectricTestRunner::class)
class SoundKitTest {
    @Before
    fun setUp() = Device.setUp()

    @Test
    fun renderWritesEachFormatAndTheSoundOfAVideo() {
        val source = Device.audio(Device.storage("My Music", "a tone.wav"), 4.0).also { Device.tell(it) }
        val codecs = mapOf("mp3" to "mp3", "aac" to "aac", "m4a" to "aac", "flac" to "flac", "wav" to "pcm_s16le")
        for ((format, codec) in codecs) {
            val output = Device.storage("My Music", "clip out.$format").path
            val (progress, end) = render(clipItem(source.path, output, 0, Device.durationMs(source.path)), output)
            assertSameSound(source, output, codec, progress, end)
        }

        val video = Device.video(Device.storage("Movies", "clip.mp4"), 4.0).also { Device.tell(it) }
        val info = ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY).use { AudioFileManager.getAudioInfoFromFd(it) }
        val output = Device.storage("Movies", "extract.mp3").path
        val item = SoundItem.Builder().setId(output).setUri(Uri.parse(video.path)).setParam(param(info).build()).build()
        val (progress, end) = render(item, output)
        assertSameSound(video, output, "mp3", progress, end)
    }

    @Test
    fun buildCommandsNumbersTheStepsInOrderAndQuotesPaths() {
        val video = Device.video(Device.storage("My Movies", "a clip.mp4"), 6.0).also { Device.tell(it) }
        val extra = Device.audio(Device.storage("My Music", "more tone.wav"), 2.0).also { Device.tell(it) }
        val output = Device.storage("My Music", "out put.mp3").path
        val base = output.removeSuffix(".mp3")
        val param = SoundParam.Builder().setConcatSounds(arrayOf(extra.path)).setTrimRange(Pair.create(1000L, 5000L))
            .setVolume(0.5f).setFadeIn(1000).setFadeOut(3000).setSpeed(2f).setChannelCount(1).setSampleRate(22050)
            .setBitrate(64000).build()
        val steps = FfmpegCommands.buildCommands(Device.app, SoundItem.Builder().setUri(Uri.parse(video.path)).setParam(param).build(), output)
        // strip video, concat, trim, volume, fade in, fade out (starts at trimmed length - fade), tempo, channels, rate, bit rate
        val marks = listOf(" -vn ", "-i \"${extra.path}\" -filter_complex '[0:0][1:0]concat=n=2:v=0:a=1[a]' -map '[a]' ",
            " -ss 1 -t 4 ", " -af volume=0.5 ", " afade=t=in:ss=0:d=1 ", " afade=t=out:st=1:d=3 ", " -af atempo=2.0 ",
            " -ac 1 ", " -ar 22050 ", " -ab 64000 ")
        assertEquals(marks.size, steps.size)
        steps.forEachIndexed { i, step ->
            val input = if (i == 0) video.path else "$base${i - 1}.mp3"
            assertTrue(step.first, step.first.startsWith("-hide_banner -y -i \"$input\" "))
            assertTrue(step.first, step.first.endsWith(" \"$base$i.mp3\""))
            assertTrue(step.first, marks[i] in step.first)
        }
        val full = Device.durationMs(video.path)
        assertEquals(listOf(full, full + Device.durationMs(extra.path), 4000L, 4000L, 4000L, 4000L, 2000L, 4000L, 4000L, 4000L),
            steps.map { it.second })

        // An audio input has no strip step: the first step reads the source itself.
        val audio = extra.path
        val plain = FfmpegCommands.buildCommands(Device.app, convertItem(audio, output), output)
        assertEquals(4, plain.size)
        assertTrue(plain[0].first, plain[0].first.startsWith("-hide_banner -y -i \"$audio\" -filter_complex '[0:0]concat=n=1:"))
        assertTrue(plain[0].first, plain[0].first.endsWith(" \"${base}0.mp3\""))
    }

    @Test
    fun trimAndFadesShapeTheRenderedFile() {
        val source = Device.audio(Device.storage("My Music", "long tone.wav"), 8.0).also { Device.tell(it) }
        val output = Device.storage("My Music", "faded clip.wav").path
        val (_, end) = render(clipItem(source.path, output, 2000, 6000, fadeIn = 1, fadeOut = 1), output)
        assertEquals("completed", end)
        assertEquals(4.0, Device.probe(output).getValue("duration").toDouble(), 0.05)
        val middle = Device.meanVolume(output, 1.5)
        assertTrue("fade in", Device.meanVolume(output, 0.0) < middle - 6)
        assertTrue("fade out", Device.meanVolume(output, 3.5) < middle - 6)
    }

    @Test
    fun renderEndsInCanceledOrFailed() {
        val long = Device.audio(Device.storage("Music", "long.wav"), 120.0).also { Device.tell(it) }
        val output = Device.storage("Music", "out.mp3").path
        val (progress, end) = render(convertItem(long.path, output), output, cancel = true)
        assertEquals("canceled", end)
        assertTrue(progress.toString(), progress.isNotEmpty() && progress.all { it < 1.0 })
        assertFalse(File(output).exists())

        // Facts from a real file, then its content broken: ffmpeg's own exit code comes back.
        val broken = Device.audio(Device.storage("Music", "broken.mp3"), 2.0).also { Device.tell(it) }
        broken.writeText("no audio here")
        val code = ProcessBuilder("ffmpeg", "-nostdin", "-v", "quiet", "-y", "-i", broken.path, "$output.wav").start().waitFor()
        assertNotEquals(0, code)
        assertEquals("failed $code", render(convertItem(broken.path, output), output).second)

        // A file the retriever knows nothing of has no mime type: the commands cannot be built.
        val unknown = Device.audio(Device.storage("Music", "unknown.mp3"), 2.0)
        assertEquals("failed -65536", render(convertItem(unknown.path, output), output).second)
    }

    private fun param(info: Map<String, Int>) = SoundParam.Builder().setVolume(1f).setSpeed(1f)
        .setSampleRate(info["sample-rate"] ?: 44100).setChannelCount(info["channel-count"] ?: 1).setBitrate(info["bitrate"] ?: 128000)

    /** As SelectAudioActivity.convertAudio builds it. */
    private fun convertItem(path: String, output: String) =
        SoundItem.Builder().setId(output).setUri(Uri.parse(path)).setParam(param(AudioFileManager.getAudioInfoFromPath(path)).build()).build()

    /** As ClipAudioActivity.exportAudio builds it (fades in whole seconds). */
    private fun clipItem(path: String, output: String, start: Long, end: Long, fadeIn: Long = 0, fadeOut: Long = 0) =
        SoundItem.Builder().setId(output).setUri(Uri.parse(path)).setParam(param(AudioFileManager.getAudioInfoFromPath(path))
            .setTrimRange(Pair.create(start, end)).setFadeIn(fadeIn * 1000).setFadeOut(fadeOut * 1000).build()).build()

    /** Renders and returns what the listener heard: the progress values and how it ended. */
    private fun render(item: SoundItem, output: String, cancel: Boolean = false): kotlin.Pair<List<Double>, String> {
        val progress = ArrayList<Double>()
        var end: String? = null
        val kit = SoundKit(Device.app, item)
        kit.setRenderListener(object : SoundKit.RenderListener {
            override fun onProgress(p: Double) {
                assertEquals(null, end)
                progress += p
                if (cancel) kit.cancel()
            }
            override fun onCompleted() { end = "completed" }
            override fun onFailed(returnCode: Int) { end = "failed $returnCode" }
            override fun onCanceled() { end = "canceled" }
        })
        kit.render(output)
        Device.waitFor { end != null }
        return progress to end!!
    }

    private fun assertSameSound(source: File, output: String, codec: String, progress: List<Double>, end: String) {
        assertEquals(output, "completed", end)
        assertEquals(progress.toString(), 1.0, progress.last(), 0.0)
        val bar = progress.map { (it * 100).toInt() } // as the activities' progress bars show it
        assertEquals(progress.toString(), bar.sorted(), bar)
        val (want, got) = Device.probe(source.path) to Device.probe(output)
        assertEquals(output, codec, got["codec_name"])
        assertEquals(want.getValue("duration").toDouble(), got.getValue("duration").toDouble(), 0.1)
        assertEquals(want["channels"], got["channels"])
        assertEquals(want["sample_rate"], got["sample_rate"])
        val stem = File(output).nameWithoutExtension
        assertFalse(File(output).parentFile!!.list()!!.toList().toString(), File(output).parentFile!!.list()!!.any { it.matches(Regex("${Regex.escape(stem)}\\d+\\..*")) })
    }
}
