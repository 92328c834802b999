/*
 * Checks that resuming a save left cut off, or one whose slot record is empty, is refused with an
 * alert. firstRun backs out during the quiz countdown and then writes the session byte of a fresh
 * SessionState over the saved one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CutOffSaveTest {

    /** The first MIDlet: Back in the quiz's countdown saves; then status 1, as a cut-off save leaves it. */
    public static void firstRun() throws Exception {
        Phone.startGame("CutOffSaveTest", 6);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        RecordStorage.writeSessionByte(new SessionState());
    }

    @Test
    public void aCutOffSaveOrAnEmptySlotIsRefusedAndCleared() throws Exception {
        Phone.runInChild(CutOffSaveTest.class);
        Phone.startAtMenu("CutOffSaveTest", false);
        ScrollList list = (ScrollList) Phone.get(Phone.screen(), "list");
        assertEquals("Resume game", list.getLabel(0));
        Phone.press(Phone.SELECT);
        assertEquals("The saved game could not be restored.", Phone.alertText());
        Phone.press(Phone.SELECT);
        // Refusing clears the save: the menu comes back without Resume game, and record 2 starts
        // with 0.
        Phone.awaitState(11);
        Phone.awaitScreen(MainMenuScreen.class);
        assertEquals(Arrays.asList("New game", "High scores", "Settings", "Help"), Phone.labels(list));
        RecordStore store = RecordStore.openRecordStore("GameSession", false);
        assertEquals(0, store.getRecord(2)[0]);
        store.closeRecordStore();

        // A save whose slot still holds its reserved empty record is refused the same way.
        Phone.press(Phone.SELECT);
        Phone.awaitState(102);
        Phone.press(Phone.SELECT);
        Phone.awaitState(403);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        store = RecordStore.openRecordStore("GameSession", false);
        // A save made from the board leaves 2 as the first byte of record 1; only record 4 is then
        // emptied.
        assertEquals(2, store.getRecord(1)[0]);
        store.setRecord(4, new byte[0], 0, 0);
        store.closeRecordStore();
        // Selecting the menu's first entry tries the resume again.
        Phone.press(Phone.SELECT);
        assertEquals("The saved game could not be restored.", Phone.alertText());
    }
}
