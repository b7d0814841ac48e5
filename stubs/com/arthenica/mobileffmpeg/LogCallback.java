// Stands in for mobile-ffmpeg's LogCallback; here it gets one line of ffmpeg's output.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(String line);
}
