// Stands in for mobile-ffmpeg's ExecuteCallback (as renamed in com.dalnolin.soundkit.ffmpeg).
package com.dalnolin.soundkit.ffmpeg;

public interface ExecutionCallback {
    /** returnCode is ffmpeg's exit code, 255 when cancelled. */
    void apply(long executionId, int returnCode);
}
