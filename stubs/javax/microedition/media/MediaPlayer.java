// Part of the stand-in for JSR-135's Manager (replacing MicroEmulator's): the Player life cycle its
// players lack -- states, media time, stop time, volume, metadata and listener events -- shared by
// the MIDI and WAV players.
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

abstract class MediaPlayer implements Player {

    /** JSR-135's PlayerListener.STOPPED_AT_TIME, which MicroEmulator's PlayerListener lacks. */
    static final String STOPPED_AT_TIME = "stoppedAtTime";

    private static final long NO_STOP_TIME = Long.MAX_VALUE;
    private static final String CONTROL_PACKAGE = "javax.microedition.media.control.";
    /** How often, in milliseconds, a started player looks for its stop time and the end. */
    private static final long TICK = 20;

    /** Events not yet delivered, as {player, event, data}, and the one thread delivering them. */
    private static final Vector<Object[]> events = new Vector<Object[]>();
    private static Thread eventThread;

    private final String contentType;
    private byte[] data;
    private int state = UNREALIZED;
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    long duration = TIME_UNKNOWN;
    /** The media time while not started. */
    private long mediaTime;
    private long stopTime = NO_STOP_TIME;
    private int loopCount = 1;
    private int loopsLeft = 1;
    private int level = 100;
    private boolean muted;
    /** The thread that watches the player while it is started. */
    private Thread watcher;
    private final Control volume = new Volume();
    private final Control stopper = new Stopper();
    private final Control metaData = new MetaData();

    MediaPlayer(String contentType, byte[] data) {
        this.contentType = contentType;
        this.data = data;
        // MicroEmulator closes the players it knows of when the MIDlet ends.
        synchronized (MIDletBridge.class) {
            MIDletBridge.addMediaPlayer(this);
        }
    }

    // What a kind of media does; all are called holding the player's lock.

    /** Reads the media, returning its duration in microseconds; bad data is a MediaException. */
    abstract long parse(byte[] data) throws MediaException;

    /** Takes the sound device; a MediaException when it is missing or cannot be opened. */
    abstract void acquire() throws MediaException;

    /** Gives the sound device back. */
    abstract void release();

    /** Starts the device playing at the media time from (microseconds). */
    abstract void play(long from);

    abstract void halt();

    /** The media time (microseconds) while playing. */
    abstract long position();

    /** Whether playing has reached the end of the media. */
    abstract boolean atEnd();

    /** Applies the volume, 0..100 (0 when muted), to the device. */
    abstract void setDeviceLevel(int level);

    /** The media's title, or null. */
    abstract String title();

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            duration = parse(data);
            data = null;
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            acquire();
            state = PREFETCHED;
            setDeviceLevel(muted ? 0 : level);
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration) {
            mediaTime = 0; // a player at the end starts again from the beginning
        }
        play(mediaTime);
        state = STARTED;
        post(PlayerListener.STARTED, Long.valueOf(mediaTime));
        watcher = new Thread(new Runnable() {
            public void run() {
                watch();
            }
        }, "Player watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    public synchronized void stop() throws MediaException {
        checkNotClosed();
        if (state == STARTED) {
            leaveStarted();
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkNotClosed();
        if (state == STARTED) {
            leaveStarted();
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
        if (state == PREFETCHED) {
            release();
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        if (state == STARTED) {
            leaveStarted();
        }
        if (state == PREFETCHED) {
            release();
        }
        state = CLOSED;
        data = null;
        post(PlayerListener.CLOSED, null);
        synchronized (MIDletBridge.class) {
            MIDletBridge.removeMediaPlayer(this);
        }
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        long time = Math.max(0, Math.min(now, duration));
        if (state == STARTED) {
            halt();
            play(time);
            notifyAll(); // the watcher looks at the new time at once
        } else {
            mediaTime = time;
        }
        return time;
    }

    public synchronized long getMediaTime() {
        checkNotClosed();
        return currentTime();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkNotClosed();
        return duration;
    }

    public synchronized String getContentType() {
        checkNotClosed();
        return contentType;
    }

    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (state == STARTED) {
            throw new IllegalStateException("The player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("Loop count 0");
        }
        loopCount = count;
        loopsLeft = count;
    }

    public synchronized void addPlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        if (playerListener != null && !listeners.contains(playerListener)) {
            listeners.addElement(playerListener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        listeners.removeElement(playerListener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] { volume, stopper, metaData };
    }

    public synchronized Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("No control type");
        }
        checkRealized();
        String name = controlType.startsWith(CONTROL_PACKAGE)
                ? controlType.substring(CONTROL_PACKAGE.length()) : controlType;
        if (name.equals("VolumeControl")) {
            return volume;
        } else if (name.equals("StopTimeControl")) {
            return stopper;
        } else if (name.equals("MetaDataControl")) {
            return metaData;
        }
        return null;
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("The player is closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("The player is not realized");
        }
    }

    private long currentTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.max(0, Math.min(position(), duration));
    }

    /** Stops the device and goes from STARTED to PREFETCHED, keeping the media time. */
    private void leaveStarted() {
        mediaTime = currentTime();
        halt();
        state = PREFETCHED;
        watcher = null;
        notifyAll();
    }

    /** Run by the watcher thread while the player is started: the stop time, the end and loops. */
    private synchronized void watch() {
        Thread me = Thread.currentThread();
        while (watcher == me) {
            long now = currentTime();
            if (now >= stopTime) {
                leaveStarted();
                stopTime = NO_STOP_TIME;
                post(STOPPED_AT_TIME, Long.valueOf(mediaTime));
            } else if (atEnd()) {
                post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
                if (loopsLeft != 1) {
                    if (loopsLeft > 1) {
                        loopsLeft--;
                    }
                    halt();
                    play(0);
                } else {
                    leaveStarted();
                    mediaTime = duration;
                    loopsLeft = loopCount;
                }
            } else {
                long wait = TICK;
                if (stopTime != NO_STOP_TIME) {
                    wait = Math.max(1, Math.min(TICK, (stopTime - now) / 1000));
                }
                try {
                    wait(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Queues an event for the listeners; they get it on the event thread, not holding any player's lock. */
    final void post(String event, Object eventData) {
        synchronized (events) {
            events.addElement(new Object[] { this, event, eventData });
            if (eventThread == null) {
                eventThread = new Thread(new Runnable() {
                    public void run() {
                        deliverEvents();
                    }
                }, "PlayerListener events");
                eventThread.setDaemon(true);
                eventThread.start();
            }
            events.notifyAll();
        }
    }

    private static void deliverEvents() {
        while (true) {
            Object[] event;
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        events.wait();
                    } catch (InterruptedException e) {
                        eventThread = null;
                        return;
                    }
                }
                event = events.elementAt(0);
                events.removeElementAt(0);
            }
            MediaPlayer player = (MediaPlayer) event[0];
            Object[] targets = player.listeners.toArray();
            for (int i = 0; i < targets.length; i++) {
                try {
                    ((PlayerListener) targets[i]).playerUpdate(player, (String) event[1], event[2]);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private final class Volume implements VolumeControl {

        public int setLevel(int newLevel) {
            synchronized (MediaPlayer.this) {
                newLevel = Math.max(0, Math.min(100, newLevel));
                if (newLevel != level) {
                    level = newLevel;
                    volumeChanged();
                }
                return level;
            }
        }

        public int getLevel() {
            synchronized (MediaPlayer.this) {
                return level;
            }
        }

        public void setMute(boolean mute) {
            synchronized (MediaPlayer.this) {
                if (mute != muted) {
                    muted = mute;
                    volumeChanged();
                }
            }
        }

        public boolean isMuted() {
            synchronized (MediaPlayer.this) {
                return muted;
            }
        }

        private void volumeChanged() {
            if (state == PREFETCHED || state == STARTED) {
                setDeviceLevel(muted ? 0 : level);
            }
            post(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    private final class Stopper implements StopTimeControl {

        public long setStopTime(long time) {
            synchronized (MediaPlayer.this) {
                if (state == STARTED && stopTime != NO_STOP_TIME && time != NO_STOP_TIME) {
                    throw new IllegalStateException("The started player already has a stop time");
                }
                stopTime = time;
                MediaPlayer.this.notifyAll(); // a started player checks it at once
                return time;
            }
        }
    }

    private final class MetaData implements MetaDataControl {

        public String getKeyValue(String key) {
            if (key == null) {
                throw new IllegalArgumentException("No key");
            }
            synchronized (MediaPlayer.this) {
                // In this stub any key but "title" gives null, unlike JSR-135's MetaDataControl,
                // which throws IllegalArgumentException for a key it does not list.
                return key.equals("title") ? title() : null;
            }
        }
    }
}
