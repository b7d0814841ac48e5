/*
 * Renders a SoundItem to an output file by asking FfmpegCommands for a list of ffmpeg commands and
 * running them one after another. render builds the list and hands it to runPipeline, which starts
 * one command asynchronously and starts the next one only from that command's completion callback,
 * so steps never overlap. Each finished step deletes the previous step's numbered file, and the
 * last step's file is renamed to the output path. Progress, completion, cancellation and failure
 * go to the optional RenderListener, and the progress and completion callbacks both lock on the
 * instance.
 */
package com.dalnolin.soundkit;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.arthenica.mobileffmpeg.Config;
import com.dalnolin.soundkit.ffmpeg.ExecutionCallback;
import com.dalnolin.soundkit.ffmpeg.FfmpegRunner;
import com.dalnolin.soundkit.ffmpeg.FfmpegTask;
import com.dalnolin.soundkit.ffmpeg.FfprobeTask;
import com.dalnolin.soundkit.ffmpeg.LogLevel;
import com.dalnolin.soundkit.ffmpeg.ProcessSignal;
import com.dalnolin.soundkit.media.FfmpegCommands;

import java.io.File;
import java.util.LinkedList;

public class SoundKit {
    private static final String TAG = "SoundKit";
    private Context context;
    private RenderListener renderListener;
    private SoundItem soundItem;

    /**
     * Every new instance repeats these Config calls with the same fixed values; the lambda passed
     * to Config.e has an empty body, so whatever it receives is discarded.
     */
    public SoundKit(@NonNull Context context, @NonNull SoundItem soundItem) {
        this.context = context;
        this.soundItem = soundItem;
        Config.f(ProcessSignal.SIGXCPU);
        Config.d(LogLevel.AV_LOG_INFO);
        Config.e(log -> {
        });
    }

    /**
     * The task runs on AsyncTask.THREAD_POOL_EXECUTOR rather than the default serial executor, so
     * it does not queue behind other AsyncTasks; runPipeline relies on finalCallback to chain the
     * next step.
     */
    private void executeFFmpegAsync(String command, ExecutionCallback finalCallback) {
        Config.l();

        FfmpegTask task = new FfmpegTask(command, finalCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void executeFFprobeAsync(String command, ExecutionCallback finalCallback) {
        Config.l();

        FfprobeTask task = new FfprobeTask(command, finalCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * commands loses one entry per call while commandSize stays the total, so current is the
     * zero-based step index: with 3 commands the first call sees size 3 and gets 0, the last sees
     * size 1 and gets 2. Each pair holds a command and the duration its progress is divided by; an
     * empty list makes removeFirst throw.
     */
    private void runPipeline(LinkedList<Pair<String, Long>> commands, int commandSize, String renderTo) {
        final int current = commandSize - commands.size();
        final double progressSteps = 1.0 / commandSize;
        final Pair<String, Long> currentCommand = commands.removeFirst();
        Log.d(TAG, "Rending current step: " + current + ", " + currentCommand.first);

        // Each step owns an equal share of the range: with 3 steps, step 1 at half its duration
        // reports 1/3 + 0.5/3 = 0.5; the 0.99 cap keeps 1.0 for the completion path.
        Config.g(statistics -> {
            synchronized (SoundKit.this) {
                if (renderListener != null) {
                    double currentProgress = (statistics.getTime() * 1.0) / currentCommand.second;
                    renderListener.onProgress(Math.min(current * progressSteps + currentProgress * progressSteps, 0.99));
                }
            }
        });

        // Step files are named renderName + index + renderExt: "out.m4a" gives "out0.m4a",
        // "out1.m4a". A path with no dot makes lastIndexOf return -1 and substring throw.
        final String renderName = renderTo.substring(0, renderTo.lastIndexOf("."));
        final String renderExt = renderTo.substring(renderTo.lastIndexOf("."));
        // A step's file is deleted only after the step that follows it has finished, and the next
        // command starts only from here, so steps run strictly in order.
        executeFFmpegAsync(currentCommand.first, (executionId, returnCode) -> {
            synchronized (SoundKit.this) {
                Config.l();
                Config.g(null);
                // Without a render listener a successful step still goes on to the next one, the
                // file deletion and the final rename; only the listener calls are left out.
                if (renderListener != null || returnCode == 0) {
                    // 0 means success, 255 means the execution was cancelled
                    if (returnCode == 0) {
                        if (current > 0) {
                            new File(renderName + (current - 1) + renderExt).delete();
                        }
                        if (!commands.isEmpty()) {
                            runPipeline(commands, commandSize, renderTo);
                        } else {
                            // With a single command, current is 0, so nothing is deleted and
                            // out0.m4a is renamed to out.m4a.
                            new File(renderName + current + renderExt).renameTo(new File(renderTo));
                            Log.d(TAG, "Rending last step, render to: " + renderTo);
                            if (renderListener != null) {
                                renderListener.onProgress(1.0);
                                renderListener.onCompleted();
                            }
                        }
                    } else if (returnCode == 255) {
                        // Reached only with a listener set, because the outer test requires a
                        // non-null listener whenever returnCode is not 0.
                        renderListener.onCanceled();
                    } else {
                        renderListener.onFailed(returnCode);
                    }
                }
            }
        });
    }

    /**
     * The call is static and takes no argument, so it is not tied to this instance's own task.
     */
    public void cancel() {
        FfmpegRunner.cancel();
    }

    public long getCurrentPosition() {
        throw new UnsupportedOperationException();
    }

    public void pause() {
        throw new UnsupportedOperationException();
    }

    public void play() {
        throw new UnsupportedOperationException();
    }

    /**
     * Exceptions from building the commands or from starting the first step, such as an output
     * path with no dot or an empty command list, become onFailed(-65536); later steps start inside
     * the callback, outside this try.
     */
    public void render(String output) {
        try {
            LinkedList<Pair<String, Long>> commands = FfmpegCommands.buildCommands(context, soundItem, output);
            runPipeline(commands, commands.size(), output);
        } catch (RuntimeException e) {
            if (renderListener != null) {
                renderListener.onFailed(-65536);
            }
        }
    }

    public void setPlayerListener(PlayerListener playerListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * The field is read when each callback runs, so a listener set or replaced mid-render affects
     * only later callbacks.
     */
    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void stop() {
        throw new UnsupportedOperationException();
    }

    public interface PlayerListener {
        void onCompletion(SoundKit player);

        void onError(SoundKit player, int e);

        void onLoadCompleted(SoundKit player);

        void onLoadStarted(SoundKit player);

        void onPrepared(SoundKit player);
    }

    /**
     * onProgress stays at or below 0.99 during the steps and reaches 1.0 just before onCompleted;
     * onFailed receives ffmpeg's return code, or -65536 when render's setup threw.
     */
    public interface RenderListener {
        void onCanceled();

        void onCompleted();

        void onFailed(int returnCode);

        void onProgress(double progress);
    }
}
