package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class TooFewTracksTest {

    /** Waits for the dialog to show this text. */
    private static void awaitText(String text) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Phone.sleep(20)) {
            if (Phone.screen() instanceof AlertBox && text.equals(Phone.get(Phone.screen(), "text"))) {
                return;
            }
        }
        throw new AssertionError("no dialog " + text);
    }

    @Test
    public void tooFewTracksSaysSoAndAStoppedSearchReturnsToTheMenu() throws Exception {
        Phone.prepare("TooFewTracksTest", true);
        File music = Phone.drive("C:/Music");
        for (int i = 0; i < 5; i++) {
            Phone.writeMidi(new File(music, "m" + i + ".mid"), "Song " + i, 11);
        }
        // None of these counts: too short, a title already taken, not a sound.
        Phone.writeMidi(new File(music, "short.mid"), "Short", 9);
        Phone.writeMidi(new File(music, "again.mid"), "Song 1", 11);
        new FileOutputStream(new File(music, "notes.txt")).close();
        Phone.startAtMenu("TooFewTracksTest", false);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        MusicMenuScreen menu = (MusicMenuScreen) Phone.screen();

        Phone.press(Phone.SELECT);
        awaitText(Strings.get(78));
        SoundLibrary found = FileBrowser2.getInstance().currentDir;
        SavedTrack[] tracks = (SavedTrack[]) Phone.get(found, "tracks");
        String[] titles = new String[found.trackCount];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tracks[i].artist;
        }
        Arrays.sort(titles);
        assertEquals("[Song 0, Song 1, Song 2, Song 3, Song 4]", Arrays.asList(titles).toString());
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        assertSame(menu, Phone.screen());

        // All folders wanders for 20 s; Cancel, then Yes, stops it and returns to the menu.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.awaitState(114);
        Phone.press(Phone.RIGHT_SOFT);
        awaitText(Strings.get(14));
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        Phone.awaitState(102);
        // No playlist was stored, so Previous is still not offered: Down skips it.
        Phone.press(Phone.DOWN, 2);
        assertEquals(0, ((ScrollList2) Phone.get(menu, "choiceList")).getSelectedIndex());
    }
}
