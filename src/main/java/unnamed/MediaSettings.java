package unnamed;

import java.util.Vector;

import javax.microedition.media.Manager;

/**
 * Owns the one GameSettings: loads and stores it, shows the options screen and answers what the
 * settings mean for playback. The game level is 0..2.
 */
public final class MediaSettings {

    private static MediaSettings instance;
    /**
     * The stored volume (0..2) indexes this table, so 0 plays at 30, 1 at 60 and 2 at 100; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] VOLUMES = { 30, 60, 100 };
    private static final byte[] TRACKS = { 6, 8, 10 };

    public GameController controller;
    private GameSettings settings;
    private OptionsScreen optionsScreen;

    public static MediaSettings getInstance() {
        if (instance == null) {
            instance = new MediaSettings();
        }
        return instance;
    }

    public final void initSettings() {
        settings = new GameSettings();
        RecordStorage.getInstance().loadSettings(settings);
    }

    public final GameSettings getSettings() {
        return settings;
    }

    /**
     * Stores the settings. Coming from the options screen, its values are copied in first and the
     * ticker is told the result.
     */
    public final void apply(TickerThread ticker, boolean fromScreen) {
        if (fromScreen) {
            // This must come before saveSettings, so that the stored record holds the screen's
            // values. optionsScreen is set by showOptions and cleared by releaseOptionsScreen, so
            // fromScreen needs a live screen.
            optionsScreen.getSettings();
        }
        byte result = RecordStorage.getInstance().saveSettings(settings);
        if (fromScreen) {
            // Only 1 counts as success. Any other code from saveSettings is handed to the ticker
            // as it is.
            if (result == 1) {
                ticker.complete();
            } else {
                ticker.fail(result);
            }
        }
    }

    public final boolean isSoundOn() {
        return settings.soundOn;
    }

    public final void showOptions() {
        // The screen is built and shown only when the state change is accepted. It is built once
        // and reused until releaseOptionsScreen drops it.
        if (GameController.advanceState((short) 411, (short) 410)) {
            if (optionsScreen == null) {
                optionsScreen = new OptionsScreen(this);
            }
            GameCanvas.setScreen(optionsScreen);
        }
    }

    public static void closeOptions() {
        GameController.advanceState((short) 412, (short) 411);
    }

    public final int mapVolume(byte level) {
        return VOLUMES[level];
    }

    public final void releaseOptionsScreen() {
        optionsScreen = null;
    }

    public final byte getLevel() {
        return settings.level;
    }

    /**
     * Tracks per level: 6, 8 and 10, the pairs of the 3x4, 4x4 and 4x5 boards.
     */
    public static byte tracksForLevel(byte level) {
        return TRACKS[level];
    }

    public final boolean isVibrationOn() {
        return settings.vibrateOn;
    }

    /**
     * The upper-case file suffixes of the content types the phone's player can open.
     */
    public final String[] getSupportedFormats() {
        String[] types = Manager.getSupportedContentTypes(null);
        Vector found = new Vector();
        // TYPES holds suffix and content-type pairs, so i steps by 2. A suffix is added once for
        // each entry of types that equals its content type.
        for (int i = 0; i < PlayerFactory.TYPES.length; i += 2) {
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals(PlayerFactory.TYPES[i + 1])) {
                    found.addElement(PlayerFactory.TYPES[i]);
                }
            }
        }
        String[] suffixes = new String[found.size()];
        found.copyInto(suffixes);
        return suffixes;
    }
}
