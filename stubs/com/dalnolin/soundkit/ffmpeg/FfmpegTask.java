// Stands in for mobile-ffmpeg's AsyncFFmpegExecuteTask: runs the command with Debian's ffmpeg off the
// main thread; the time statistics and the exit code reach the main thread (onProgressUpdate,
// onPostExecute).
package com.dalnolin.soundkit.ffmpeg;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

public class FfmpegTask extends AsyncTask<Void, Integer, Integer> {
    private final FfmpegRunner runner;
    private final ExecutionCallback callback;

    public FfmpegTask(String command, ExecutionCallback callback) {
        // -nostdin: never wait on a prompt; -progress: machine-readable time on stdout.
        this(new FfmpegRunner("ffmpeg", "-nostdin -nostats -progress pipe:1 " + command), callback);
    }

    FfmpegTask(FfmpegRunner runner, ExecutionCallback callback) {
        this.runner = runner;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return runner.run(time -> publishProgress(time));
    }

    @Override
    protected void onProgressUpdate(Integer... time) {
        Config.statistics(time[0]);
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        if (callback != null) {
            callback.apply(runner.id, returnCode);
        }
    }
}
