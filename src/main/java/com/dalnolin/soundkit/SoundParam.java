/*
 * Immutable set of audio settings a SoundItem carries: volume, bitrate, sample rate, channel
 * count, trim range, speed, fades and sounds to concatenate. The nested Builder gathers values
 * through chainable setters and passes them all to the constructor at once. Nothing is checked or
 * clamped here, so range rules belong to the code that reads these values.
 */
package com.dalnolin.soundkit;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class SoundParam {
    private final float volume;
    private final int bitrate;
    private final int sampleRate;
    private final int channelCount;
    private final Pair<Long, Long> trimRange;
    private final float speed;
    private final long fadeIn;
    private final long fadeOut;
    /**
     * The array is stored as given and getConcatSounds returns the same reference, so later
     * changes by a caller show through this object.
     */
    private final String[] concatSounds;

    /**
     * Arguments are positional and several share a type, so swapping bitrate, sampleRate and
     * channelCount, or fadeIn and fadeOut, still compiles.
     */
    public SoundParam(float volume, int bitrate, int sampleRate, int channelCount, Pair<Long, Long> trimRange, float speed, long fadeIn, long fadeOut, String[] concatSounds) {
        this.volume = volume;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.trimRange = trimRange;
        this.speed = speed;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.concatSounds = concatSounds;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public String[] getConcatSounds() {
        return concatSounds;
    }

    public long getFadeIn() {
        return fadeIn;
    }

    public long getFadeOut() {
        return fadeOut;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public float getSpeed() {
        return speed;
    }

    public Pair<Long, Long> getTrimRange() {
        return trimRange;
    }

    public float getVolume() {
        return volume;
    }

    @NonNull
    @Override
    public String toString() {
        // Arrays.toString prints the sound entries themselves, or "null" when none were set.
        return "SoundParam{" +
                "volume=" + volume +
                ", bitrate=" + bitrate +
                ", sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", trimRange=" + trimRange +
                ", speed=" + speed +
                ", fadeIn=" + fadeIn +
                ", fadeOut=" + fadeOut +
                ", concatSounds=" + Arrays.toString(concatSounds) +
                '}';
    }

    /**
     * Unset fields keep Java's defaults of 0 and null, except speed and volume, which start at 1;
     * new Builder().build() thus gives volume 1, speed 1, zero bitrate, sample rate, channel count
     * and fades, and a null trim range and sound list.
     */
    public static final class Builder {
        private int bitrate;
        private int channelCount;
        private String[] concatSounds;
        private long fadeIn;
        private long fadeOut;
        private int sampleRate;
        private float speed = 1;
        private Pair<Long, Long> trimRange;
        private float volume = 1;

        /**
         * Each call makes a new SoundParam, but all of them share this Builder's trimRange Pair
         * and concatSounds array.
         */
        public SoundParam build() {
            return new SoundParam(volume, bitrate, sampleRate, channelCount, trimRange, speed, fadeIn, fadeOut, concatSounds);
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setConcatSounds(String[] concatSounds) {
            this.concatSounds = concatSounds;
            return this;
        }

        public Builder setFadeIn(long fadeIn) {
            this.fadeIn = fadeIn;
            return this;
        }

        public Builder setFadeOut(long fadeOut) {
            this.fadeOut = fadeOut;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setTrimRange(Pair<Long, Long> trimRange) {
            this.trimRange = trimRange;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }
    }
}
