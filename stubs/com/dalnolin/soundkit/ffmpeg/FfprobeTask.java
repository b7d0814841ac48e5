// Stands in for mobile-ffmpeg's AsyncFFprobeExecuteTask: runs the command with Debian's ffprobe off
// the main thread; its output goes to the log callback, the exit code to the callback.
package com.dalnolin.soundkit.ffmpeg;

public class FfprobeTask extends FfmpegTask {
    public FfprobeTask(String command, ExecutionCallback callback) {
        super(new FfmpegRunner("ffprobe", command), callback);
    }
}
