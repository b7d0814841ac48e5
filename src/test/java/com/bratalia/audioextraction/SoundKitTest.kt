package com.bratalia.audioextraction

import android.net.Uri
import android.util.Pair
import com.dalnolin.soundkit.SoundItem
import com.dalnolin.soundkit.SoundKit
import com.dalnolin.soundkit.SoundParam
import com.dalnolin.soundkit.app.AudioFileManager
import com.dalnolin.soundkit.media.FfmpegCommands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SoundKit's commands and its failures on real media, with items built as SelectAudioActivity builds them. */
@RunWith(RobolectricTestRunner::class)
class SoundKitTest {
    @Before
    fun setUp() = Device.setUp()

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

        // A file uri keeps its scheme, and the step reads its path.
        val fromUri = FfmpegCommands.buildCommands(Device.app, SoundItem.Builder().setUri(Uri.fromFile(extra)).build(), output)
        assertTrue(fromUri[0].first, fromUri[0].first.startsWith("-hide_banner -y -i \"$audio\" "))

        // Untrimmed, the steps after a concat count the joined length: the fade out ends with it.
        val joined = FfmpegCommands.buildCommands(Device.app, SoundItem.Builder().setUri(Uri.parse(audio))
            .setParam(SoundParam.Builder().setConcatSounds(arrayOf(audio)).setFadeOut(1000).build()).build(), output)
        val total = 2 * Device.durationMs(audio)
        assertEquals(listOf(total, total), joined.map { it.second })
        assertTrue(joined[1].first, " afade=t=out:st=${(total - 1000) / 1000}:d=1 " in joined[1].first)
    }

    @Test
    fun renderWithoutAListenerStillRunsEveryStepToTheOutput() {
        val source = Device.audio(Device.storage("Music", "tone.wav"), 2.0).also { Device.tell(it) }
        val output = Device.storage("Music", "quiet.mp3")
        SoundKit(Device.app, convertItem(source.path, output.path)).render(output.path)
        Device.waitFor { output.isFile }
        assertEquals(2000.0, Device.durationMs(output.path).toDouble(), 100.0)
    }

    @Test
    fun renderFailsWithFfmpegsExitCodeOrWhenTheCommandsCannotBeBuilt() {
        val output = Device.storage("Music", "out.mp3").path
        // Facts from a real file, then its content broken: ffmpeg's own exit code comes back.
        val broken = Device.audio(Device.storage("Music", "broken.mp3"), 2.0).also { Device.tell(it) }
        broken.writeText("no audio here")
        val code = ProcessBuilder("ffmpeg", "-nostdin", "-v", "quiet", "-y", "-i", broken.path, "$output.wav").start().waitFor()
        assertNotEquals(0, code)
        assertEquals("failed $code", render(convertItem(broken.path, output), output))

        // A file the retriever knows nothing of has no mime type: the commands cannot be built.
        val unknown = Device.audio(Device.storage("Music", "unknown.mp3"), 2.0)
        assertEquals("failed -65536", render(convertItem(unknown.path, output), output))
    }

    private fun param(info: Map<String, Int>) = SoundParam.Builder().setVolume(1f).setSpeed(1f)
        .setSampleRate(info["sample-rate"] ?: 44100).setChannelCount(info["channel-count"] ?: 1).setBitrate(info["bitrate"] ?: 128000)

    /** As SelectAudioActivity.convertAudio builds it. */
    private fun convertItem(path: String, output: String) =
        SoundItem.Builder().setId(output).setUri(Uri.parse(path)).setParam(param(AudioFileManager.getAudioInfoFromPath(path)).build()).build()

    /** Renders and returns how the listener heard it end. */
    private fun render(item: SoundItem, output: String): String {
        var end: String? = null
        val kit = SoundKit(Device.app, item)
        kit.setRenderListener(object : SoundKit.RenderListener {
            override fun onProgress(p: Double) {}
            override fun onCompleted() { end = "completed" }
            override fun onFailed(returnCode: Int) { end = "failed $returnCode" }
            override fun onCanceled() { end = "canceled" }
        })
        kit.render(output)
        Device.waitFor { end != null }
        return end!!
    }
}
