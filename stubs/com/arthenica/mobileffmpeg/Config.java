// Stands in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (the shrunk method names the code
// calls): keeps the log level and the callbacks that the ffmpeg process replacement in
// com.dalnolin.soundkit.ffmpeg feeds.
package com.arthenica.mobileffmpeg;

import com.dalnolin.soundkit.ffmpeg.LogLevel;
import com.dalnolin.soundkit.ffmpeg.ProcessSignal;

public class Config {
    private static volatile LogLevel logLevel = LogLevel.AV_LOG_INFO;
    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;

    /** ignoreSignal: ffmpeg runs as its own process here and handles its signals itself. */
    public static void f(ProcessSignal signal) {
    }

    /** setLogLevel: passed to each ffmpeg/ffprobe run as -loglevel. */
    public static void d(LogLevel level) {
        logLevel = level;
    }

    /** enableLogCallback: gets ffmpeg's log lines (on the thread running the process). */
    public static void e(LogCallback callback) {
        logCallback = callback;
    }

    /** enableStatisticsCallback: gets the time reached (on the main thread). */
    public static void g(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** resetStatistics: statistics are not kept here, so there is nothing to reset. */
    public static void l() {
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void log(String line) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(line);
        }
    }

    public static void statistics(int time) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(new Statistics(time));
        }
    }
}
