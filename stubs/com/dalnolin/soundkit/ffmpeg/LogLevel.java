// Stands in for mobile-ffmpeg's Level: ffmpeg's log levels, passed on as -loglevel.
package com.dalnolin.soundkit.ffmpeg;

public enum LogLevel {
    AV_LOG_QUIET, AV_LOG_PANIC, AV_LOG_FATAL, AV_LOG_ERROR, AV_LOG_WARNING, AV_LOG_INFO, AV_LOG_VERBOSE, AV_LOG_DEBUG, AV_LOG_TRACE;

    /** The name ffmpeg's -loglevel takes, e.g. "info". */
    public String ffmpegName() {
        return name().substring("AV_LOG_".length()).toLowerCase();
    }
}
