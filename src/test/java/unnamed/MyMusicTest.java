/*
 * Checks the My music choice end to end. Six MIDI files go into C:/Music and one into the unmarked
 * C:/Other. The game starts at the menu, and Select opens the music menu with its three choices.
 * Select on My music starts the search; Cancel asks for confirmation and No lets it go on. Once
 * the countdown state 403 is reached, the stored playlist must hold just the six C:/Music tracks
 * with their titles.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class MyMusicTest {

    @Test
    public void myMusicSearchesTheMarkedFolderStoresThePlaylistAndStartsTheGame() throws Exception {
        // A fresh folder means the stored playlist can only come from this run; prepare also sets
        // up the emulated drives before any file is written.
        Phone.prepare("MyMusicTest", true);
        for (int i = 0; i < 6; i++) {
            // Each title goes into the MIDI track name, where the search is expected to read it
            // back from.
            Phone.writeMidi(new File(Phone.drive("C:/Music"), "m" + i + ".mid"), "Song " + i, 11);
        }
        // Not a marked folder: My music does not look here.
        Phone.writeMidi(new File(Phone.drive("C:/Other"), "o.mid"), "Other", 11);
        Phone.startAtMenu("MyMusicTest", false);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        MusicMenuScreen menu = (MusicMenuScreen) Phone.screen();
        assertEquals("Choose music", Phone.title(menu));
        assertEquals(Arrays.asList(new String[] { "My music", "All folders", "Previous selection" }),
                Phone.labels((ScrollList) Phone.get(menu, "choiceList")));

        Phone.press(Phone.SELECT);
        Phone.awaitAlert("Searching for music...");
        // Cancel asks; No goes on searching.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitAlert("Stop searching for music?");
        // The right soft key on the confirmation answers No, so the search alert comes back.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitAlert("Searching for music...");
        Phone.awaitState(403);

        String[][] playlist = Phone.storedPlaylist(6);
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) {
            assertTrue(playlist[i][0].startsWith("file:///C:/Music/m"));
            titles[i] = playlist[i][1];
        }
        // Sorted because only the set of titles is checked, not the order the search found the
        // files in.
        Arrays.sort(titles);
        assertEquals("[Song 0, Song 1, Song 2, Song 3, Song 4, Song 5]", Arrays.asList(titles).toString());
    }
}
