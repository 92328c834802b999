/*
 * Checks the Previous entry of the music menu, which reloads the playlist stored by an earlier
 * game. firstRun, run in a child process, plays a game on My music. The test hides one of the six
 * stored tracks and expects an error alert. It then puts the track back and checks that Previous
 * starts a game on exactly the stored paths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class PreviousTest {

    /**
     * Sorted so that two playlists compare equal whatever order the tracks load in.
     */
    private static String[] paths(SoundLibrary library) {
        String[] paths = new String[library.trackCount];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = library.getPath(i);
        }
        Arrays.sort(paths);
        return paths;
    }

    /** The first run: a game on My music stores its playlist in the Easy slot. */
    public static void firstRun() throws Exception {
        Phone.startGame("PreviousTest", 8);
    }

    @Test
    public void previousReloadsTheStoredPlaylistAndAMissingTrackGivesTheErrorDialog() throws Exception {
        Phone.runInChild(PreviousTest.class);
        Phone.startAtMenu("PreviousTest", false);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        MusicMenuScreen menu = (MusicMenuScreen) Phone.screen();
        ScrollList list = (ScrollList) Phone.get(menu, "choiceList");
        // Two DOWN presses reach index 2, where Previous sits when a playlist is stored.
        Phone.press(Phone.DOWN, 2);
        assertEquals(2, list.getSelectedIndex());

        SoundLibrary stored = MusicChooser.getInstance().loadSavedPlaylist((byte) 0);
        String[] storedPaths = paths(stored);
        assertEquals(6, storedPaths.length);
        // Strips the file URL prefix to get the file name under the emulated C:/Music folder;
        // renaming that file away makes one stored track missing.
        File gone = new File(Phone.drive("C:/Music"), storedPaths[3].substring("file:///C:/Music/".length()));
        File away = new File(gone.getPath() + ".away");
        assertTrue(gone.renameTo(away));
        Phone.press(Phone.SELECT);
        // This is the same alert that TooFewTracksTest waits for when too few tracks are found.
        Phone.awaitAlert(Strings.get(78));
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        Phone.awaitState(102);

        // With the track back, Previous starts the game on the same six tracks.
        assertTrue(away.renameTo(gone));
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        Phone.awaitState(403);
        // The game's playlist must hold the same six paths that were stored before the game
        // started.
        assertEquals(Arrays.asList(storedPaths), Arrays.asList(paths(MusicChooser.getInstance().playlist)));
    }
}
