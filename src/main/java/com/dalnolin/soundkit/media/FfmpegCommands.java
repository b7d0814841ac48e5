/*
 * Builds ffmpeg argument strings for audio edits, each paired with the length in milliseconds the
 * output should have. buildCommands chains the single-step builders into a list in which every
 * step reads the file the step before it wrote, so the list must run front to back. Intermediate
 * files are named from the output path's base, a running index and its extension, and millisecond
 * times are turned into whole seconds for ffmpeg.
 */
package com.dalnolin.soundkit.media;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.dalnolin.soundkit.SoundItem;
import com.dalnolin.soundkit.SoundParam;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FfmpegCommands {

    /**
     * Speed changes length inversely: 10000 ms at value 2.0 gives 5000 ms, with the cast dropping
     * any fraction.
     */
    public static Pair<String, Long> atempoCommand(String path, long duration, float value, String output) {
        return Pair.create("-hide_banner -y -i " + path + " -af atempo=" + value + " " + output, (long)(duration / value));
    }

    public static Pair<String, Long> audioBitrateCommand(String path, long duration, int value, String output){
        return Pair.create("-hide_banner -y -i " + path + " -ab " + value + " " + output, duration);
    }

    /**
     * The fade length is cut to whole seconds by integer division, so 1500 ms gives d=1 and
     * anything under 1000 ms gives d=0.
     */
    public static Pair<String, Long> fadeInCommand(String path, long duration, long value, String output){
        return Pair.create("-hide_banner -y -i " + path + " -filter_complex afade=t=in:ss=0:d=" + value / 1000 + " " + output, duration);
    }

    /**
     * Drops the video streams with -vn and keeps the length unchanged.
     */
    public static Pair<String, Long> stripVideoCommand(String path, long duration, String output) {
        return Pair.create("-hide_banner -y -i " + path + " -vn " + output, duration);
    }

    /**
     * Joins path with every entry of concatPaths, in order, into one audio stream; each entry's
     * second value is its length, added to the returned total.
     */
    public static Pair<String, Long> concatCommand(String path, long duration, List<Pair<String, Long>> concatPaths, String output) {
        StringBuilder inputCommandBuilder = new StringBuilder()
                .append("-hide_banner").append(" ")
                .append("-y").append(" ")
                .append("-i").append(" ")
                .append(path).append(" ");
        StringBuilder concatCommandBuilder = new StringBuilder();
        StringBuilder filterBuilder = new StringBuilder();
        // Each input contributes its first stream; with two extra files the filter reads
        // [0:0][1:0][2:0]concat=n=3:v=0:a=1[a], and with none it is a single-input concat of just
        // [0:0].
        filterBuilder.append("[0:0]");
        for (int i = 0; i < concatPaths.size(); i++) {
            Pair<String, Long> concatPath = concatPaths.get(i);
            concatCommandBuilder.append("-i").append(" ").append(concatPath.first).append(" ");
            filterBuilder.append("[").append(i + 1).append(":").append("0").append("]");
            duration += concatPath.second;
        }
        // The filter's [a] label is mapped as the sole output stream, so only the joined audio is
        // written.
        String commandBuilder = inputCommandBuilder
                .append(concatCommandBuilder)
                .append("-filter_complex").append(" ")
                .append("'").append(filterBuilder)
                .append("concat=n=").append(concatPaths.size() + 1)
                .append(":v=0")
                .append(":a=1")
                .append("[a]")
                .append("'").append(" ")
                .append("-map").append(" ")
                .append("'[a]'").append(" ")
                .append(output)
                .toString();
        return Pair.create(commandBuilder, duration);
    }

    /**
     * Returns the steps in run order: optional video strip, concat, then trim, volume, fade in,
     * fade out, tempo, channel count, sample rate and bitrate, each only when its parameter asks
     * for a change.
     */
    public static LinkedList<Pair<String, Long>> buildCommands(Context context, SoundItem sound, String output) {
        LinkedList<Pair<String, Long>> commands = new LinkedList<>();
        long soundDuration = MediaMetadataUtils.getDuration(context, sound.getUri());
        // output must contain a dot, or lastIndexOf gives -1 and substring throws; for /x/out.mp3
        // the steps write /x/out0.mp3, /x/out1.mp3 and so on, and the last numbered file is the
        // result.
        String outputBaseName = output.substring(0, output.lastIndexOf("."));
        String extension = output.substring(output.lastIndexOf("."));
        // maxIndex is the index of the newest intermediate file, -1 while none exists and the
        // source path is still the input.
        int maxIndex = -1;
        String mimeType = MediaMetadataUtils.getMimeType(context, sound.getUri());
        // Non-audio media, such as a video file, first gets its video removed into file 0; a null
        // MIME type from the retriever would throw here.
        if (!mimeType.startsWith("audio/")) {
            String outputName = outputBaseName + "0" + extension;
            Pair<String, Long> stripVideoCommand = stripVideoCommand(
                    "\"" + sound.getUri().getPath() + "\"",
                    soundDuration,
                    "\"" + outputName + "\"");
            commands.addLast(stripVideoCommand);
            maxIndex++;
        }
        SoundParam soundParam = sound.getParam();
        List<Pair<String, Long>> concatPaths = new ArrayList<>();
        // Each extra sound is quoted for ffmpeg and measured by parsing its string as a Uri.
        if (soundParam.getConcatSounds() != null && soundParam.getConcatSounds().length > 0) {
            for (String concatPath : soundParam.getConcatSounds()) {
                concatPaths.add(Pair.create(
                        "\"" + concatPath + "\"",
                        MediaMetadataUtils.getDuration(context, Uri.parse(concatPath))));
            }
        }
        // Concat reads the stripped file when one was made, else the source itself.
        String input = maxIndex < 0
                ? "\"" + sound.getUri().getPath() + "\""
                : "\"" + outputBaseName + maxIndex + extension + "\"";
        // Concat is always added, even with no extra sounds, so every later step has a numbered
        // file to read.
        Pair<String, Long> concatCommand = concatCommand(
                input,
                soundDuration,
                concatPaths,
                "\"" + outputBaseName + (++maxIndex) + extension + "\"");
        commands.addLast(concatCommand);
        soundDuration = concatCommand.second;
        // Trim runs on the joined audio, so its range counts from the start of the first sound.
        if (soundParam.getTrimRange() != null) {
            Pair<String, Long> trimCommand = trimCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundParam.getTrimRange().first,
                    soundParam.getTrimRange().second,
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(trimCommand);
            // The kept length, end minus start, replaces the joined length so the fade-out below
            // is placed against the trimmed audio.
            soundDuration = soundParam.getTrimRange().second - soundParam.getTrimRange().first;
        }
        // A volume of exactly 1 means no change and adds no step; the compare is an exact float
        // test.
        if (soundParam.getVolume() != 1f) {
            Pair<String, Long> volumeCommand = volumeCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundDuration,
                    soundParam.getVolume(),
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(volumeCommand);
        }
        if (soundParam.getFadeIn() > 0) {
            Pair<String, Long> fadeInCommand = fadeInCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundDuration,
                    soundParam.getFadeIn(),
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(fadeInCommand);
        }
        // The fade-out start is computed from soundDuration, so it follows any trim above.
        if (soundParam.getFadeOut() > 0) {
            Pair<String, Long> fadeOutCommand = fadeOutCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundDuration,
                    soundParam.getFadeOut(),
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(fadeOutCommand);
        }
        if (soundParam.getSpeed() != 1f) {
            Pair<String, Long> tempoCommand = atempoCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundDuration,
                    soundParam.getSpeed(),
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(tempoCommand);
        }
        // Channel count, sample rate and bitrate each apply only when above zero and keep the
        // length unchanged.
        if (soundParam.getChannelCount() > 0){
            Pair<String, Long> channelCommand = channelCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundDuration,
                    soundParam.getChannelCount(),
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(channelCommand);
        }
        if(soundParam.getSampleRate() > 0){
            Pair<String, Long> sampleRateCommand = sampleRateCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundDuration,
                    soundParam.getSampleRate(),
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(sampleRateCommand);
        }
        if(soundParam.getBitrate() > 0){
            Pair<String, Long> audioBitrateCommand = audioBitrateCommand(
                    maxIndex < 0
                            ? "\"" + sound.getUri().getPath() + "\""
                            : "\"" + outputBaseName + maxIndex + extension + "\"",
                    soundDuration,
                    soundParam.getBitrate(),
                    "\"" + outputBaseName + (++maxIndex) + extension + "\"");
            commands.addLast(audioBitrateCommand);
        }
        return commands;
    }

    /**
     * Scales loudness by value, e.g. 0.5 for half amplitude; length is unchanged.
     */
    public static Pair<String, Long> volumeCommand(String path, long duration, float value, String output){
        return Pair.create("-hide_banner -y -i " + path + " -af volume=" + value + " " + output, duration);
    }


    public static Pair<String, Long> channelCommand(String path, long duration, int value, String output){
        return Pair.create("-hide_banner -y -i " + path + " -ac " + value + " " + output, duration);
    }

    /**
     * Places the fade at the end: duration 10000 ms with value 3000 ms gives st=7 and d=3, both
     * cut to whole seconds.
     */
    public static Pair<String, Long> fadeOutCommand(String path, long duration, long value, String output){
        return Pair.create(
                "-hide_banner -y -i " + path + " -filter_complex afade=t=out:st=" + (duration - value)/1000
                        + ":d=" + value/1000 + " " + output, duration);
    }

    public static Pair<String, Long> sampleRateCommand(String path, long duration, int value, String output){
        return Pair.create("-hide_banner -y -i " + path + " -ar " + value + " " + output, duration);
    }

    /**
     * start 2500 and end 8000 give -ss 2 and -t 5 on the command line, while the returned length
     * stays the exact 5500 ms.
     */
    public static Pair<String, Long> trimCommand(String path, long start, long end, String output) {
        long startSeconds = start / 1000;
        long duration = end - start;
        return Pair.create(
                "-hide_banner -y -i " + path + " -ss " + startSeconds + " -t " + duration/1000 + " " + output, duration);
    }
}
