/*
 * Drives the music folder browser over two runs of the MIDlet. firstRun fills C: with two folders
 * of tracks, a text file and a top-level track, opens the browser from the music menu, marks
 * Songs, unmarks Music and then leaves. The test, run after it through Phone.runInChild, reopens
 * the browser and first checks that those marks survived. It then opens Songs and previews a
 * track, reads the Details of My folders, unmarks Songs, reacts to a card change through
 * rootChanged, marks Songs again and backs out to the main menu. Helpers find list entries by
 * label and read the command bar texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

public class FolderBrowserTest {

    private static ScrollList list() {
        return (ScrollList) Phone.get(Phone.screen(), "fileList");
    }

    /** Moves the browser's selection down to the entry with this label. */
    private static void moveTo(String label) {
        List labels = Phone.labels(list());
        // Presses DOWN as many times as it takes to reach the label going forward with
        // wrap-around; from index 3 of 5 to index 1 that is (1 - 3 + 5) % 5 = 3 presses, 3 to 4 to
        // 0 to 1.
        Phone.press(Phone.DOWN, (labels.indexOf(label) - list().getSelectedIndex() + labels.size()) % labels.size());
        assertEquals(label, list().getSelectedLabel());
    }

    private static String key(int slot) {
        // SELECT maps to the bar's rightText field and any other slot to centerText.
        return (String) Phone.get(((BaseScreen) Phone.screen()).commandBar, slot == Phone.SELECT ? "rightText" : "centerText");
    }

    private static boolean marked(String label) {
        Path[] entries = (Path[]) Phone.get(Phone.screen(), "entries");
        // Relies on entries and the list's labels sharing the same order.
        return entries[Phone.labels(list()).indexOf(label)].marked;
    }

    private static void openBrowser(String name) {
        Phone.startAtMenu(name, false);
        // This phone gives its tones folder no name.
        System.clearProperty("fileconn.dir.tones.name");
        Phone.press(Phone.SELECT);
        Phone.awaitState(102);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitScreen(FileBrowserScreen.class);
        Phone.awaitState(102);
    }

    /** The first run: marks Songs, unmarks Music (marked by the JAD), and leaves the browser. */
    public static void firstRun() throws Exception {
        Phone.prepare("FolderBrowserTest", true);
        for (int i = 0; i < 2; i++) {
            Phone.writeMidi(new File(Phone.drive("C:/Music"), "m" + i + ".mid"), "Song " + i, 11);
            Phone.writeMidi(new File(Phone.drive("C:/Songs"), "s" + i + ".mid"), "Tune " + i, 11);
        }
        new FileOutputStream(new File(Phone.drive("C:/Songs"), "notes.txt")).close();
        Phone.writeMidi(new File(Phone.drive("C:"), "top.mid"), "Top", 11);
        openBrowser("FolderBrowserTest");
        // The memory card, then the folders of C:/, then its playable files.
        List labels = Phone.labels(list());
        assertEquals("Memory card/", labels.get(0));
        assertEquals("top.mid", labels.get(4));
        // The folder order is not asserted, so those three labels are compared after sorting.
        assertEquals(Arrays.asList(new String[] { "Music", "Songs", "predefgallery" }),
                sorted(labels.subList(1, 4)));
        moveTo("Songs");
        assertEquals("Mark", key(Phone.SELECT));
        Phone.press(Phone.SELECT);
        assertTrue(marked("Songs"));
        assertEquals("Unmark", key(Phone.SELECT));
        moveTo("Music");
        Phone.press(Phone.SELECT);
        assertTrue(!marked("Music"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(MusicMenuScreen.class);
        Phone.awaitState(102);
    }

    private static List sorted(List items) {
        // Sorts a copy, leaving the list returned by Phone.labels as it was.
        List copy = new ArrayList(items);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void browserListsOpensMarksShowsInfoPlaysAndGoesBack() throws Exception {
        Phone.runInChild(FolderBrowserTest.class);
        openBrowser("FolderBrowserTest");
        // These marks were set by firstRun in the earlier run.
        assertTrue(marked("Songs"));
        assertTrue(!marked("Music"));

        // Opened, Songs lists its two tracks, not the text file; Play previews one.
        moveTo("Songs");
        Phone.press(Phone.RIGHT);
        Phone.awaitState(102);
        assertEquals(Arrays.asList(new String[] { "s0.mid", "s1.mid" }), sorted(Phone.labels(list())));
        assertEquals("Play", key(Phone.SELECT));
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackSlider.class);
        PlaybackSlider preview = (PlaybackSlider) Phone.screen();
        // The preview's player is read through reflection to show that playback has started.
        assertEquals(Player.STARTED, ((Player) Phone.get(preview, "player")).getState());
        assertEquals("Stop", key(Phone.SELECT));
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(FileBrowserScreen.class);
        assertEquals("Play", key(Phone.SELECT));
        Phone.press(Phone.LEFT);
        Phone.awaitState(102);
        assertEquals("Songs", list().getSelectedLabel());
        assertEquals("Memory card/", Phone.labels(list()).get(0));

        // My folders > Details: the folder, its playable files and its size.
        Phone.press(Phone.LEFT_SOFT);
        // Two DOWN presses and SELECT open My folders, which lists just Songs as the only marked
        // folder.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        assertEquals(Arrays.asList(new String[] { "Songs" }), Phone.labels(list()));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(119);
        Phone.awaitScreen(MenuFrame.class);
        List texts = new ArrayList();
        List children = (List) ((ScreenContainer) Phone.screen()).children;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof MarqueeLabel) {
                // Each MarqueeLabel gives one entry, its caption followed by its text.
                texts.add(Phone.get(children.get(i), "caption") + "" + Phone.get(children.get(i), "text"));
            }
        }
        long size = 0;
        File[] files = Phone.drive("C:/Songs").listFiles();
        // The expected size counts every file in the folder, notes.txt included, in kilobytes as a
        // float; 300 bytes would show as 0.29296875 kB.
        for (int i = 0; i < files.length; i++) {
            size += files[i].length();
        }
        assertEquals(Arrays.asList(new String[] { "Folder", "C:/Songs/", "Files", "2", "Size", size / 1024.0f + " kB" }),
                texts);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(102);

        // Songs unmarked leaves My folders empty; the card's removal there leaves the browser, and
        // My folders, with Songs marked again, has Details again.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT_SOFT);
        // Waits until the listing has more than one entry again before the menu is reopened.
        Phone.until(() -> Phone.labels(list()).size() > 1);
        Phone.awaitState(102);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        assertEquals(0, ((Path[]) Phone.get(Phone.screen(), "entries")).length);
        ((FolderBrowser) Phone.get(MusicChooser.getInstance(), "browser")).rootChanged(1, "E:/");
        assertEquals("The memory card is missing. Insert it and try again.", Phone.alertText());
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MusicMenuScreen.class);
        Phone.awaitState(102);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitScreen(FileBrowserScreen.class);
        Phone.awaitState(102);
        // Songs is marked again from the browser so that My folders has an entry.
        moveTo("Songs");
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        assertEquals(Arrays.asList(new String[] { "Songs" }), Phone.labels(list()));
        assertEquals("Details", Phone.get(((BaseScreen) Phone.screen()).commandBar, "leftText"));

        // Back: to the folders, out of the browser, out of the music menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(102);
        assertEquals("Memory card/", Phone.labels(list()).get(0));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(MusicMenuScreen.class);
        Phone.awaitState(102);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        Phone.awaitScreen(MainMenuScreen.class);
    }
}
