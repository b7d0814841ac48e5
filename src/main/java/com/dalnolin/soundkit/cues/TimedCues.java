package com.dalnolin.soundkit.cues;

import com.dalnolin.soundkit.text.Cue;
import com.dalnolin.soundkit.text.CueSource;
import com.dalnolin.soundkit.util.Assertions;
import com.dalnolin.soundkit.util.SearchUtils;

import java.util.Collections;
import java.util.List;

final class TimedCues implements CueSource {
    private final List<List<Cue>> segments;
    private final List<Long> times;

    public TimedCues(List<List<Cue>> list, List<Long> list2) {
        this.segments = list;
        this.times = list2;
    }

    @Override
    // com.dalnolin.soundkit.text.CueSource
    public int getCount() {
        return this.times.size();
    }

    @Override
    // com.dalnolin.soundkit.text.CueSource
    public List<Cue> getCuesAt(long j) {
        int g = SearchUtils.binarySearchFloor(this.times, j, true, false);
        return g == -1 ? Collections.emptyList() : this.segments.get(g);
    }

    @Override
    // com.dalnolin.soundkit.text.CueSource
    public int getIndexAt(long j) {
        int d = SearchUtils.binarySearchCeil(this.times, j, false, false);
        if (d >= this.times.size()) {
            return -1;
        }
        return d;
    }

    @Override
    // com.dalnolin.soundkit.text.CueSource
    public long getTimeAt(int i) {
        Assertions.checkArgument(i >= 0);
        Assertions.checkArgument(i < this.times.size());
        return this.times.get(i).longValue();
    }
}
