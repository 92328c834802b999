/*
 * Plays one clip at a time and paints a progress bar for it. play releases any previous player,
 * then prefetches a new one, seeks to startTime and sets a stop time at startTime plus duration.
 * playerUpdate catches the end or the stop time, releases the player and calls the owner's
 * onClipEnd. stop is the one release path, shared by play, playerUpdate and onPause.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.StopTimeControl;

/**
 * Plays a clip of a track, from startTime for the set duration (both in microseconds), and shows
 * its progress. When the clip ends the owner's onClipEnd() is called.
 */
public final class PlaybackSlider extends BaseScreen implements PlayerListener {

    public long startTime;
    private long duration;
    private Playable owner;
    private Player player;

    public PlaybackSlider(Playable owner) {
        this.owner = owner;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns 1 when the clip plays, -1 when the player fails, and 0 when no player can be made.
     */
    public final byte play(String url) {
        stop();
        Player created = PlayerFactory.createPlayer(url, true);
        if (created == null) {
            return 0;
        }
        try {
            player = created;
            created.addPlayerListener(this);
            created.prefetch();
            if (startTime > 0) {
                created.setMediaTime(startTime);
            }
            ((StopTimeControl) created.getControl("StopTimeControl")).setStopTime(startTime + duration);
            created.start();
        } catch (MediaException e) {
            stop();
            return -1;
        }
        return 1;
    }

    public final synchronized void stop() {
        if (player == null) {
            return;
        }
        // The listener is removed first, so the closing player's own events no longer reach
        // playerUpdate.
        player.removePlayerListener(this);
        try {
            player.stop();
        } catch (MediaException e) {
        }
        player.deallocate();
        player.close();
        player = null;
    }

    public final void paint(Graphics g) {
        Player current = player;
        // With no player, the played time equals the duration and the bar shows full.
        long played = current == null ? duration : current.getMediaTime() - startTime;
        // Example: a duration of 10,000,000 with 5,000,000 played gives 180*5,000,000/10,000,000 =
        // 90 pixels. Math.max(1, duration) keeps a zero duration from dividing by zero, and the
        // min/max keep the bar inside 0..180.
        int barWidth = (int) (180 * Math.max(0, Math.min(played, duration)) / Math.max(1, duration));
        g.setColor(Theme.frameColor);
        g.drawRoundRect(28, 150, 184, 20, 10, 10);
        g.setColor(Theme.selectionFill);
        g.fillRoundRect(30, 152, barWidth, 17, 10, 10);
        g.setColor(Theme.textColor);
        g.setFont(Theme.smallBoldFont);
        g.drawString((played / 1000000) + " / " + (duration / 1000000) + " s", GameCanvas.screenWidth / 2, 180,
                Graphics.TOP | Graphics.HCENTER);
    }

    public final void playerUpdate(Player source, String event, Object data) {
        // source == player ignores events from a player that has already been replaced or
        // released.
        if (source == player && (event == PlayerListener.END_OF_MEDIA || event == "stoppedAtTime")) {
            stop();
            owner.onClipEnd();
        }
    }

    public final void onPause() {
        stop();
        owner.setPlaying(true);
    }
}
