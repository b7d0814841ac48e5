// Stands in for mobile-ffmpeg's Signal: the signals its native ffmpeg could be told to ignore.
package com.dalnolin.soundkit.ffmpeg;

public enum ProcessSignal {
    SIGINT, SIGQUIT, SIGPIPE, SIGTERM, SIGXCPU
}
