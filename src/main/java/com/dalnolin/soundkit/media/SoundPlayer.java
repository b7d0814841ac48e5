/*
 * Plays an ordered set of sound items through one player object, keeping for each item id a trim
 * range clamped to the item's measured duration, plus a current key for the active item. Adding
 * items either passes a rebuilt list to the existing player or, when there is none, runs
 * startPlayback. startPlayback requests audio focus unless focusGain is AUDIOFOCUS_NONE, releases
 * any old player and builds a new one positioned at the current key. The overridden handlers move
 * currentKey on item transitions (c0), replay or restart after state 4 (r), and rebuild once on
 * error codes 1 or 2 (h0). A changed trim range in applyItemParams also rebuilds the whole player.
 */
package com.dalnolin.soundkit.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.dalnolin.soundkit.SoundItem;
import com.dalnolin.soundkit.SoundParam;
import com.dalnolin.soundkit.n2.b1;
import com.dalnolin.soundkit.n2.i;
import com.dalnolin.soundkit.n2.l;
import com.dalnolin.soundkit.n2.l1;
import com.dalnolin.soundkit.n2.o0;
import com.dalnolin.soundkit.n2.z0;
import com.dalnolin.soundkit.n3.n;
import com.dalnolin.soundkit.n3.q;
import com.dalnolin.soundkit.o2.c;
import com.dalnolin.soundkit.t2.g;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoundPlayer implements b1.a, c {
    private static final String TAG = "SoundPlayer";
    public Context context;
    public l1 player;
    /**
     * Key of the active item; buildMediaItems fills it with the first key when it is empty, and c0
     * and r move it.
     */
    public String currentKey;
    /**
     * Zero means unset: preparePlayer then reads it from player.a0(), otherwise it passes it to
     * player.o0.
     */
    public int resumeIndex;
    public AudioManager audioManager;
    /**
     * When true, updateVolume takes its volume from calcFadeVolume and reposts itself; playItem
     * resets it to false.
     */
    public boolean fading = false;
    /**
     * Chooses between recording the next item on a transition (true) and seeking back to
     * currentKey (false).
     */
    public boolean autoAdvance = true;
    /**
     * Set while the single rebuild after an error is in progress; cleared when state 3 arrives or
     * when the next error is reported.
     */
    public boolean reopened = false;
    /**
     * A LinkedHashMap keeps insertion order, which is the playlist order that indexOf and
     * buildMediaItems rely on.
     */
    public Map<String, SoundItem> items = new LinkedHashMap<>();
    /**
     * Start and end per item id, clamped into 0 to the measured duration; getTotalDuration sums
     * end minus start.
     */
    public Map<String, Pair<Long, Long>> trimRanges = new LinkedHashMap<>();
    /**
     * AUDIOFOCUS_NONE turns off both the focus request in startPlayback and the abandon in
     * releasePlayer.
     */
    public int focusGain = AudioManager.AUDIOFOCUS_GAIN;
    public Runnable volumeUpdater;
    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public ReadyListener readyListener;
    public LoadListener loadListener;

    public interface LoadListener {
        void onLoadStarted(SoundPlayer player, long index);

        void onLoadCompleted(SoundPlayer player, long index);
    }

    public interface ReadyListener {
        void onReady(SoundPlayer player);
    }

    public interface ErrorListener {
        void onError(SoundPlayer player, int error);
    }

    public interface CompletionListener {
        void onCompletion(SoundPlayer player);
    }

    public SoundPlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stored once, so each postDelayed in updateVolume reposts the same Runnable object.
        volumeUpdater = this::updateVolume;
    }

    /**
     * A repeated id overwrites both its item and its range. Example: a requested range of (-500,
     * 9000) on a 6000 ms file is stored as (0, 6000); with no param or no range, (0, duration) is
     * stored.
     */
    public void addItems(List<SoundItem> items) {
        for (SoundItem item : items) {
            long itemDuration = MediaMetadataUtils.getDuration(context, item.getUri());
            SoundParam param = item.getParam();
            long start = 0;
            long end = itemDuration;
            if (param != null) {
                Pair<Long, Long> trimRange = param.getTrimRange();
                if (trimRange != null) {
                    start = Math.max(trimRange.first, 0);
                    end = Math.min(trimRange.second, itemDuration);
                }
            }

            trimRanges.put(item.getId(), Pair.create(start, end));
            this.items.put(item.getId(), item);
        }
        // An existing player gets the rebuilt full list through player.n; with no player, a new
        // one is built from scratch.
        if (player != null) {
            player.n(buildMediaItems());
        } else {
            startPlayback();
        }
    }

    /**
     * Clears first so old ids do not survive; with a player present, clearItems also calls
     * player.X before the new list is passed on.
     */
    public void setItems(List<SoundItem> items) {
        clearItems();
        addItems(items);
    }

    public void clearItems() {
        Log.d(TAG, "clearMediaSource: " + items.keySet());
        items.clear();
        trimRanges.clear();
        if (player != null) {
            player.X();
        }
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * Example: stored ranges (0, 6000) and (1000, 4000) give 9000 ms; an empty map gives 0.
     */
    public long getTotalDuration() {
        long totalDuration = 0;
        for (String key : items.keySet()) {
            totalDuration += (trimRanges.get(key).second - trimRanges.get(key).first);
        }

        return totalDuration;
    }

    /**
     * Scales the item's volume linearly inside the fade-in window and the fade-out window, which
     * is measured against getTotalDuration. When both windows cover the offset, the fade-out
     * result wins because it is computed last. Example: volume 0.8 and fadeIn 1000 at offset 250
     * gives 0.2; with a total of 9000 and fadeOut 2000, offset 8000 gives 0.4. An unknown key or a
     * missing param returns 1.
     */
    public float calcFadeVolume(String key, long offset) {
        SoundItem item = items.get(key);
        if (item == null) {
            return 1;
        }
        SoundParam param = item.getParam();
        if (param == null) {
            return 1;
        }

        float volume = param.getVolume();
        if (param.getFadeIn() > 0 && offset < param.getFadeIn()) {
            volume = offset * 1.f / param.getFadeIn() * param.getVolume();
        }
        if (param.getFadeOut() > 0 && offset >= getTotalDuration() - param.getFadeOut()) {
            volume = (getTotalDuration() - offset) * 1.f / param.getFadeOut() * param.getVolume();
        }
        return volume;
    }

    /**
     * Side effect: an empty currentKey is set to the first key, so the start index that
     * preparePlayer passes points at the first item.
     */
    public final List<o0> buildMediaItems() {
        List<o0> mediaItems = new ArrayList<>();
        for (String key : items.keySet()) {
            if (TextUtils.isEmpty(currentKey)) {
                currentKey = key;
            }
            o0 mediaItem = buildMediaItem(key);
            if (mediaItem != null) {
                mediaItems.add(mediaItem);
            }
        }
        return mediaItems;
    }

    /**
     * Returns null for an unknown key, which buildMediaItems skips; trim bounds are set only when
     * the item's param carries a trim range.
     */
    public final o0 buildMediaItem(String key) {
        SoundItem item = items.get(key);
        if (item != null) {
            o0.b builder = new o0.b()
                    .e(item.getId())
                    .h(item.getUri());
            SoundParam param = item.getParam();
            if (param != null) {
                Pair<Long, Long> trimRange = param.getTrimRange();
                if (trimRange != null) {
                    // The clamped range stored for the item, not the one asked for.
                    builder.c(trimRanges.get(key).first).b(trimRanges.get(key).second);
                }
            }
            return builder.a();
        }
        return null;
    }

    public void startPlayback() {
        // Holds the instance lock so the focus request, release and rebuild form one step against
        // c0, which takes the same lock.
        synchronized (this) {
            if (focusGain != AudioManager.AUDIOFOCUS_NONE) {
                // API 26 and later take an AudioFocusRequest; older versions use the stream-based
                // call with a null listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(focusGain)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                            .build();
                    audioManager.requestAudioFocus(focusRequest);
                } else {
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, focusGain);
                }

            }

            // The old player is released before preparePlayer overwrites the field.
            releasePlayer();

            preparePlayer();
        }
    }

    public final void preparePlayer() {
        g trackSelector = new g();
        trackSelector.d(true);

        i.a loadConfiguration = new i.a()
                .b(true);
        player = new l1.b(context, trackSelector)
                .v(loadConfiguration.a())
                .u();

        if (resumeIndex != 0) {
            player.o0(resumeIndex);
        } else {
            resumeIndex = player.a0();
        }

        // The instance implements both b1.a and c and is passed to both V and U.
        player.V(this);
        player.U(this);
        player.r0(true);
        // start at the current item's index, no start position set
        player.g(buildMediaItems(), indexOf(currentKey), -9223372036854775807L);
        player.p0(true);

        com.dalnolin.soundkit.p2.e build = new com.dalnolin.soundkit.p2.e.b()
                .c(1)
                .b(3)
                .a();
        player.m0(build);

        // Runs after the list is set; if the stored trim range differs from the clamped request,
        // this calls startPlayback again.
        applyItemParams(currentKey);

        player.h(fading);

        player.h0();
    }

    @Override
    public void c0(@Nullable o0 mediaItem, int reason) {
        Log.d(TAG, "onMediaItemTransition from " + currentKey + " to " + (mediaItem != null ? mediaItem.a_4 : null));
        synchronized (this) {
            if (mediaItem != null) {
                if (!autoAdvance) {
                    playItem(currentKey);
                } else {
                    currentKey = mediaItem.a_4;
                }
            } else {
                if (items.size() > 0) {
                    currentKey = new ArrayList<>(items.keySet()).get(0);
                    playItem(currentKey);
                } else {
                    currentKey = null;
                    return;
                }
            }
            applyItemParams(currentKey);
        }
    }

    @Override
    public void r(int state) {
        Log.d(TAG, "onPlaybackStateChanged: " + state);
        // 3: ready, 4: ended
        if (state == 3) {
            reopened = false;
            player.h(fading);
            if (readyListener != null) {
                readyListener.onReady(this);
            }
        } else if (state == 4) {
            // With autoAdvance on, playback restarts from the first key; an empty map only resets
            // the flags.
            if (autoAdvance) {
                if (items.size() > 0) {
                    currentKey = new ArrayList<>(items.keySet()).get(0);
                    applyItemParams(currentKey);
                    playItem(currentKey);
                } else {
                    fading = false;
                    autoAdvance = true;
                }
            } else {
                // With autoAdvance off, currentKey is replayed if still present, else the first
                // key.
                if (items.containsKey(currentKey)) {
                    playItem(currentKey);
                    applyItemParams(currentKey);
                } else if (items.size() > 0) {
                    currentKey = new ArrayList<>(items.keySet()).get(0);
                    playItem(currentKey);
                    applyItemParams(currentKey);
                }
            }
            // The completion listener hears about every state 4, after the restart has been
            // issued.
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        }
    }

    /**
     * Resets both flags so the next transition records the new item normally; an unknown key seeks
     * to index 0.
     */
    public final void playItem(String key) {
        fading = false;
        autoAdvance = true;
        applyItemParams(key);
        player.m(indexOf(key));
        player.h(fading);
    }

    /**
     * Applies volume and speed from the param, then rebuilds through startPlayback only when the
     * clamped requested range differs from the stored one, or when no range is requested but the
     * stored start is above 0.
     */
    public void applyItemParams(String key) {
        if (player == null) {
            return;
        }
        SoundItem item = items.get(key);
        // An unknown key has no params to apply; playback falls back to index 0 through indexOf.
        if (item == null) {
            return;
        }
        SoundParam param = item.getParam();
        if (param == null) {
            return;
        }
        // Putting an existing key again keeps its position in the LinkedHashMap, so indexOf
        // results do not shift.
        items.put(item.getId(), new SoundItem.Builder().setId(key).setUri(item.getUri()).setParam(param).build());

        player.t0(param.getVolume());
        player.q0(new z0(param.getSpeed()));
        Pair<Long, Long> trimRange = param.getTrimRange();
        if (trimRange != null) {
            long itemDuration = MediaMetadataUtils.getDuration(context, item.getUri());
            if (Math.max(trimRange.first, 0) != trimRanges.get(item.getId()).first ||
                    Math.min(trimRange.second, itemDuration) != trimRanges.get(item.getId()).second) {
                // Example: a request of (-200, 7000) on a 5000 ms file is stored as (0, 5000); the
                // end is also floored at 0.
                trimRanges.put(item.getId(), Pair.create(Math.max(trimRange.first, 0), Math.min(Math.max(trimRange.second, 0), itemDuration)));
            } else {
                return;
            }
        } else {
            if (trimRanges.get(item.getId()).first <= 0) {
                return;
            }
        }
        //time property change, reopen video
        startPlayback();
    }

    public final void releasePlayer() {
        // Paired with the request in startPlayback and skipped under the same condition.
        if (focusGain != AudioManager.AUDIOFOCUS_NONE) {
            audioManager.abandonAudioFocus(null);
        }

        // Calls l and then i0 before nulling the field; applyItemParams and updateVolume do
        // nothing while the field is null.
        if (player != null) {
            player.l();
            player.i0();
            player = null;
        }
    }

    /**
     * Linear scan in insertion order; a null or unknown key maps to 0, the first item.
     */
    public final int indexOf(String key) {
        List<String> keys = new ArrayList<>(items.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (k.equals(key)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * While fading, sets the volume for the current position and reposts itself on the main looper
     * every 200 ms. Once fading is false, it sets the plain param volume and stops reposting.
     */
    public void updateVolume() {
        if (player != null) {
            if (fading) {
                player.t0(calcFadeVolume(currentKey, player.getCurrentPosition()));
                new Handler(Looper.getMainLooper()).postDelayed(volumeUpdater, 200);
            } else {
                SoundParam param = items.get(currentKey).getParam();
                if (param != null) {
                    player.t0(param.getVolume());
                }
            }
        }
    }

    @Override
    public void o0(boolean isPlaying) {
        Log.d(TAG, "onIsPlayingChanged: " + isPlaying);
    }

    @Override
    public void e0(c.a eventTime, int reason) {
        Log.d(TAG, "onPositionDiscontinuity: " + eventTime.i + ", " + reason);
    }

    @Override
    public void h0(l error) {
        Log.w(TAG, "ExoPlaybackException, error: " + error.a + ", " + error.getMessage());
        // 1: renderer error, 2: unexpected error. The player is reopened once; an error again
        // before it is ready goes to the error listener.
        if ((error.a == 2
                || error.a == 1) && !reopened) {
            Log.w(TAG, "Exo player render error or unexpected error, reopen video!");
            reopened = true;
            startPlayback();
        } else {
            // Clearing here lets a later error get one more rebuild.
            reopened = false;
            if (errorListener != null) {
                errorListener.onError(this, error.a);
            }
        }
    }

    @Override
    public void S(c.a eventTime, n loadEventInfo, q mediaLoadData) {
        if (loadListener != null) {
            loadListener.onLoadStarted(this, loadEventInfo.a);
        }
    }

    @Override
    public void a0(c.a eventTime, n loadEventInfo, q mediaLoadData) {
        if (loadListener != null) {
            loadListener.onLoadCompleted(this, loadEventInfo.a);
        }
    }
}
