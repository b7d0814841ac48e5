package com.dalnolin.soundkit.cues;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

final class TimedCues implements Subtitle {
    private final List<List<Cue>> segments;
    private final List<Long> times;

    public TimedCues(List<List<Cue>> list, List<Long> list2) {
        this.segments = list;
        this.times = list2;
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public int getEventTimeCount() {
        return this.times.size();
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public List<Cue> getCues(long j) {
        int g = Util.binarySearchFloor(this.times, j, true, false);
        return g == -1 ? Collections.emptyList() : this.segments.get(g);
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public int getNextEventTimeIndex(long j) {
        int d = Util.binarySearchCeil(this.times, j, false, false);
        if (d >= this.times.size()) {
            return -1;
        }
        return d;
    }

    @Override
    // com.google.android.exoplayer2.text.Subtitle
    public long getEventTime(int i) {
        Assertions.checkArgument(i >= 0);
        Assertions.checkArgument(i < this.times.size());
        return this.times.get(i).longValue();
    }
}
