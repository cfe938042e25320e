/*
 * Counts play time from the file's length instead of decoding audio. Duration in microseconds is
 * bytes × 1,000,000 / 16,000, so 48,000 bytes last 3 s, and media time advances with the wall
 * clock while STARTED.
 */
package javax.microedition.media;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.VolumeControl;

/**
 * Stands in for the phone's media player: it makes no sound, but keeps the time of a file played
 * as a 128 kbit/s MP3 (16,000 bytes a second), with the states and events of MMAPI. Listeners are
 * called on a thread of the player's own, in the order the events are posted; the thread runs
 * while events wait or the player plays.
 */
class SilentPlayer implements Player, Runnable {

    private static final long BYTES_PER_SECOND = 16000;
    private final long duration;
    private final List<PlayerListener> listeners = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    private final Volume volume = new Volume();
    private int state = UNREALIZED;
    private long mediaTime;
    private long startedAt;
    private Thread thread;

    SilentPlayer(long bytes) {
        duration = bytes * 1000000L / BYTES_PER_SECOND;
    }

    public synchronized void realize() {
        checkNotClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state == PREFETCHED) {
            if (mediaTime >= duration) {
                mediaTime = 0;
            }
            startedAt = System.currentTimeMillis();
            state = STARTED;
            post(PlayerListener.STARTED, Long.valueOf(mediaTime));
        }
    }

    public synchronized void stop() {
        checkNotClosed();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkNotClosed();
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            deallocate();
            state = CLOSED;
            post(PlayerListener.CLOSED, null);
        }
    }

    public synchronized long setMediaTime(long now) {
        checkNotClosed();
        mediaTime = Math.max(0, Math.min(duration, now));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return "audio/mpeg";
    }

    /**
     * Ignores the count, so the player never loops. An MMAPI player plays the media the number of
     * times set.
     */
    public void setLoopCount(int count) {
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public Control getControl(String type) {
        return type.endsWith("VolumeControl") ? volume : null;
    }

    public Control[] getControls() {
        return new Control[] {volume};
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void post(String event, Object data) {
        events.add(new Object[] {event, data});
        if (thread == null) {
            thread = new Thread(this, "player events");
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    public void run() {
        while (true) {
            Object[] event;
            PlayerListener[] targets;
            synchronized (this) {
                try {
                    while (events.isEmpty()) {
                        if (state != STARTED) {
                            thread = null;
                            return;
                        }
                        long left = (duration - getMediaTime()) / 1000;
                        if (left > 0) {
                            wait(left);
                        } else {
                            mediaTime = duration;
                            state = PREFETCHED;
                            events.add(new Object[] {PlayerListener.END_OF_MEDIA, Long.valueOf(duration)});
                        }
                    }
                } catch (InterruptedException e) {
                    thread = null;
                    return;
                }
                event = events.remove(0);
                targets = listeners.toArray(new PlayerListener[0]);
            }
            for (PlayerListener listener : targets) {
                listener.playerUpdate(this, (String) event[0], event[1]);
            }
        }
    }

    private class Volume implements VolumeControl {

        private int level = 100;
        private boolean muted;

        public int setLevel(int newLevel) {
            synchronized (SilentPlayer.this) {
                level = Math.max(0, Math.min(100, newLevel));
                post(PlayerListener.VOLUME_CHANGED, this);
                return level;
            }
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            synchronized (SilentPlayer.this) {
                muted = mute;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public boolean isMuted() {
            return muted;
        }
    }
}
