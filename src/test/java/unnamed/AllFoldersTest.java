/*
 * Checks that the search offered second in the music menu finds tracks in unmarked folders on both
 * the phone and card roots. It presses through to the search, waits through state 114 until the
 * game reaches state 403, and then reads the six stored playlist entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class AllFoldersTest {

    @Test
    public void allFoldersSearchesEveryRootStoresThePlaylistAndStartsTheGame() throws Exception {
        Phone.prepare("AllFoldersTest", true);
        // No folder of these is marked; the tracks are on both roots, one folder deeper each.
        for (int i = 0; i < 3; i++) {
            Phone.writeMidi(new File(Phone.drive("C:/Songs/Old"), "c" + i + ".mid"), "Phone " + i, 11);
            Phone.writeMidi(new File(Phone.drive("E:/Card"), "e" + i + ".mid"), "Card " + i, 11);
        }
        Phone.startAtMenu("AllFoldersTest", false);
        Phone.press(Phone.SELECT);
        Phone.awaitState(102);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        // The search screen's text is read at once, before the walk can finish.
        assertEquals("Searching for music...", Phone.get(Phone.screen(), "text"));
        // The walk may take its full 20 s before the fallbacks.
        for (long end = System.currentTimeMillis() + 60000; GameController.state == 114 && System.currentTimeMillis() < end;) {
            Phone.sleep(100);
        }
        Phone.awaitState(403);

        String[][] playlist = Phone.storedPlaylist(6);
        String[] paths = new String[6];
        for (int i = 0; i < 6; i++) {
            paths[i] = playlist[i][0];
        }
        // The search order is not asserted, so the paths are sorted before comparing.
        Arrays.sort(paths);
        assertEquals("[file:///C:/Songs/Old/c0.mid, file:///C:/Songs/Old/c1.mid, file:///C:/Songs/Old/c2.mid, "
                + "file:///E:/Card/e0.mid, file:///E:/Card/e1.mid, file:///E:/Card/e2.mid]", Arrays.asList(paths).toString());
    }
}
