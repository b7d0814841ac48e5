// Stands in for mobile-ffmpeg's native FFmpeg/FFprobe runner: runs Debian's ffmpeg or ffprobe binary
// as a process with the command's arguments (split as a shell would, quotes respected).
package com.dalnolin.soundkit.ffmpeg;

import com.arthenica.mobileffmpeg.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;
import java.util.regex.Pattern;

public class FfmpegRunner {
    private static final AtomicLong ids = new AtomicLong(3000);
    // Registered when built (on the caller's thread), so a cancel() right after the start still counts.
    private static final Set<FfmpegRunner> active = ConcurrentHashMap.newKeySet();
    // A line of -progress output such as "out_time_us=1500000" or "speed= 107x".
    private static final Pattern PROGRESS_LINE = Pattern.compile("[a-z0-9_]+=.*");

    final long id = ids.incrementAndGet();
    private final List<String> args = new ArrayList<>();
    private Process process;
    private boolean cancelled;

    FfmpegRunner(String binary, String command) {
        args.add(binary);
        args.add("-loglevel");
        args.add(Config.getLogLevel().ffmpegName());
        args.addAll(split(command));
        active.add(this);
    }

    /** Runs to the end; returns the exit code, 255 when cancelled. */
    int run(IntConsumer timeMs) {
        try {
            synchronized (this) {
                if (cancelled) {
                    return 255;
                }
                process = new ProcessBuilder(args).redirectErrorStream(true).start();
            }
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        long us = Long.parseLong(line.substring("out_time_us=".length()));
                        if (us >= 0) {
                            timeMs.accept((int) (us / 1000));
                        }
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                } else if (!PROGRESS_LINE.matcher(line).matches()) {
                    Config.log(line);
                }
            }
            reader.close();
            int code = process.waitFor();
            synchronized (this) {
                return cancelled ? 255 : code;
            }
        } catch (IOException | InterruptedException e) {
            Config.log(e.toString());
            return cancelled ? 255 : 1;
        } finally {
            active.remove(this);
        }
    }

    /** Ends every running (or about to run) execution; their callbacks get 255. */
    public static void cancel() {
        for (FfmpegRunner runner : active) {
            synchronized (runner) {
                runner.cancelled = true;
                if (runner.process != null) {
                    runner.process.destroy();
                }
            }
        }
    }

    /** Splits a command line as a shell would: blanks separate, '...' and "..." group. */
    static List<String> split(String command) {
        List<String> result = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    arg.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (Character.isWhitespace(c)) {
                if (inArg) {
                    result.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            result.add(arg.toString());
        }
        return result;
    }
}
