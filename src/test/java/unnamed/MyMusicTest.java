package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MyMusicTest {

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
    public void myMusicSearchesTheMarkedFolderStoresThePlaylistAndStartsTheGame() throws Exception {
        Phone.prepare("MyMusicTest", true);
        for (int i = 0; i < 6; i++) {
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
                Phone.labels((ScrollList2) Phone.get(menu, "choiceList")));

        Phone.press(Phone.SELECT);
        awaitText("Searching for music...");
        // Cancel asks; No goes on searching.
        Phone.press(Phone.RIGHT_SOFT);
        awaitText("Stop searching for music?");
        Phone.press(Phone.RIGHT_SOFT);
        awaitText("Searching for music...");
        Phone.awaitState(403);

        // Easy is slot 0: its flag in record 1, its six tracks in record 2.
        RecordStore store = RecordStore.openRecordStore("PrePlaylist", false);
        assertEquals(3, store.getRecord(1).length);
        assertEquals(1, store.getRecord(1)[0]);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) {
            assertTrue(in.readUTF().startsWith("file:///C:/Music/m"));
            in.readLong();
            titles[i] = in.readUTF();
            in.readLong();
        }
        store.closeRecordStore();
        Arrays.sort(titles);
        assertEquals("[Song 0, Song 1, Song 2, Song 3, Song 4, Song 5]", Arrays.asList(titles).toString());
    }
}
