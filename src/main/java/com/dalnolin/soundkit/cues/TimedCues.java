/*
 * Serves subtitle cues from two index-aligned lists: times, which must be sorted ascending for the
 * binary searches, and segments, the cues shown from each time until the next.
 */
package com.dalnolin.soundkit.cues;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

final class TimedCues implements Subtitle {
    private final List<List<Cue>> segments;
    private final List<Long> times;

    public TimedCues(List<List<Cue>> segments, List<Long> times) {
        this.segments = segments;
        this.times = times;
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public int getEventTimeCount() {
        return this.times.size();
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public List<Cue> getCues(long time) {
        // Takes the last time at or before the query: with times [0, 1000, 2000], 1500 gives index
        // 1, and times before 0 give -1, so no cues.
        int index = Util.binarySearchFloor(this.times, time, true, false);
        return index == -1 ? Collections.emptyList() : this.segments.get(index);
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public int getNextEventTimeIndex(long time) {
        // Takes the first time strictly after the query; 2000 there yields 3, the list size, so no
        // next event exists.
        int index = Util.binarySearchCeil(this.times, time, false, false);
        if (index >= this.times.size()) {
            return C.INDEX_UNSET;
        }
        return index;
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < this.times.size());
        return this.times.get(index).longValue();
    }
}
