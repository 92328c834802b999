/*
 * Checks the My music search when too few tracks are usable, and a cancelled All folders search.
 * It fills the emulated C:/Music folder with five valid MIDI files and three that do not count. It
 * expects the alert and a playlist of exactly those five titles. It then cancels the whole-drive
 * search and checks that no playlist was stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class TooFewTracksTest {

    @Test
    public void tooFewTracksSaysSoAndAStoppedSearchReturnsToTheMenu() throws Exception {
        Phone.prepare("TooFewTracksTest", true);
        File music = Phone.drive("C:/Music");
        for (int i = 0; i < 5; i++) {
            // The third argument is 11 here and 9 for short.mid, which does not count, so 11 is
            // long enough to be kept.
            Phone.writeMidi(new File(music, "m" + i + ".mid"), "Song " + i, 11);
        }
        // None of these counts: too short, a title already taken, not a sound.
        Phone.writeMidi(new File(music, "short.mid"), "Short", 9);
        // This file reuses the title "Song 1", so it is skipped as a duplicate.
        Phone.writeMidi(new File(music, "again.mid"), "Song 1", 11);
        new FileOutputStream(new File(music, "notes.txt")).close();
        Phone.startAtMenu("TooFewTracksTest", false);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        MusicMenuScreen menu = (MusicMenuScreen) Phone.screen();

        Phone.press(Phone.SELECT);
        Phone.awaitAlert(Strings.get(78));
        // The playlist still holds what the search found even though there are too few tracks to
        // play.
        SoundLibrary found = MusicChooser.getInstance().playlist;
        SavedTrack[] tracks = (SavedTrack[]) Phone.get(found, "tracks");
        String[] titles = new String[found.trackCount];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tracks[i].title;
        }
        Arrays.sort(titles);
        assertEquals("[Song 0, Song 1, Song 2, Song 3, Song 4]", Arrays.asList(titles).toString());
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        // The alert returns to the same menu object, not a rebuilt one.
        assertSame(menu, Phone.screen());

        // All folders wanders for 20 s; Cancel, then Yes, stops it and returns to the menu.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        // Waiting for state 114 makes sure the search is running before Cancel is pressed; SELECT
        // then answers the confirmation.
        Phone.awaitState(114);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitAlert(Strings.get(14));
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        Phone.awaitState(102);
        // No playlist was stored, so Previous is still not offered: Down skips it.
        Phone.press(Phone.DOWN, 2);
        // In PreviousTest two DOWN presses select Previous at index 2; here they end on index 0,
        // which shows that entry is absent.
        assertEquals(0, ((ScrollList) Phone.get(menu, "choiceList")).getSelectedIndex());
    }
}
