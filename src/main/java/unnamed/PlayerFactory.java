package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Makes the media players for jar resources and file URLs.
 */
public final class PlayerFactory {

    /**
     * Upper-case file suffixes and their content types.
     */
    public static final String[] TYPES = {
        ".MP3", "audio/mpeg",
        ".MID", "audio/midi",
        ".WAV", "audio/x-wav",
        ".AAC", "audio/aac",
        ".M4A", "audio/mp4",
        ".WMA", "audio/x-ms-wma"
    };

    /**
     * A path starting with "/" is a resource in the jar; anything else is a locator. For playback
     * the player is realized and set to the chosen volume. Returns null when no player can be
     * made.
     */
    public static Player createPlayer(String path, boolean forPlayback) {
        Player player = null;
        try {
            if (path.startsWith("/")) {
                // A jar resource has no URL, so its content type comes from the suffix. An unknown
                // suffix gives null.
                InputStream in = PlayerFactory.class.getResourceAsStream(path);
                player = Manager.createPlayer(in, typeOf(path));
            } else {
                player = Manager.createPlayer(path);
            }
            if (forPlayback && player != null) {
                // Controls can only be fetched from a realized player, so realize must come before
                // getControl.
                player.realize();
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                if (volume != null) {
                    MediaSettings settings = MediaSettings.getInstance();
                    volume.setLevel(settings.mapVolume(settings.getSettings().volume));
                }
            }
        } catch (Exception e) {
            // A player left over by a failed step is closed. null is the only failure signal
            // callers get.
            if (player != null) {
                player.close();
            }
            return null;
        }
        return player;
    }

    private static String typeOf(String path) {
        String name = path.toUpperCase();
        // Suffixes sit at even indexes and types at the next odd index. The first matching suffix
        // wins.
        for (int i = 0; i < TYPES.length; i += 2) {
            if (name.endsWith(TYPES[i])) {
                return TYPES[i + 1];
            }
        }
        return null;
    }
}
