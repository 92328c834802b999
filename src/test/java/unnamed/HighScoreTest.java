/*
 * Checks that a high score outlives a restart. firstRun runs in a child JVM through
 * Phone.runInChild. It seeds Easy's table with five scores, plays a game whose total lands second
 * and enters the name Zed. It then checks the table, the highlighted row, the dropped record and
 * the result page. The test itself starts again on the same phone folder without wiping it and
 * reads the table back. It then opens a row's details, tries an empty level and deletes a row's
 * record to get the error alert. Last, it plays again to check that the name entry keeps Zed and
 * that a failed table write is reported.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class HighScoreTest {

    /**
     * MicroEmulator's display for the running MIDlet, used to read the current LCDUI Displayable
     * and to deliver commands to it.
     */
    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The name entry, once it shows. */
    private static TextBox nameEntry() {
        Phone.until(() -> display().getCurrent() instanceof TextBox);
        return (TextBox) display().getCurrent();
    }

    /**
     * Fires the entry's first command as if chosen: Displayable.getCommands is not public, so it
     * is called through reflection and the first element of its Vector goes to commandAction.
     */
    private static void ok(TextBox entry) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        display().commandAction((Command) ((Vector) commands.invoke(entry)).elementAt(0), entry);
    }

    /**
     * Deletes a record straight from the HighScores store, opened without creating it; it throws
     * InvalidRecordIDException when that id is already gone.
     */
    private static void deleteRecord(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("HighScores", false);
        store.deleteRecord(id);
        store.closeRecordStore();
    }

    /**
     * The first run: Easy's table holds five entries with their records (ids 4 to 8, the lowest
     * score has 4); a game's score goes in second, and the lowest entry and its record drop out.
     */
    public static void firstRun() throws Exception {
        Phone.startGame("HighScoreTest", 6);
        RecordStorage store = RecordStorage.getInstance();
        // Starting from three empty tables makes the three records that initHighScores writes come
        // first, so the five addHighScore calls below get ids 4 to 8.
        store.initHighScores(new SaveTable(), new SaveTable(), new SaveTable());
        SaveTable easy = new SaveTable();
        String[] names = { "Eve", "Dan", "Cid", "Bob", "Ann" };
        short[] scores = { 1, 2, 3, 4, 30000 };
        for (int i = 0; i < 5; i++) {
            // Each entry keeps the id of a blank GameResult record, so Eve, with score 1, gets id
            // 4.
            easy.insertScore(names[i], scores[i], store.addHighScore(new GameResult()));
        }
        // Slot 0 is Easy's table; writing it makes the seeded entries what the game reads.
        store.writeHighScoreSlot(easy, 0);
        Phone.playQuiz(true);
        Phone.toBoard();
        Phone.matchAll();

        TextBox entry = nameEntry();
        // The total read from the session is what both the entry's title and Zed's table row must
        // show.
        int total = ((GameResult) Phone.get(GameSession.getInstance(), "gameResult")).total;
        assertEquals("Player - Score " + total, entry.getTitle());
        assertEquals(Strings.get(77), entry.getString());
        entry.setString("Zed");
        ok(entry);
        Phone.awaitScreen(ListScreen.class);
        assertEquals(Strings.get(90), Phone.title(Phone.screen()));
        // The expected order puts the total between Ann's 30000 and Bob's 4, so it goes second and
        // Eve's score 1, the lowest, drops off the five.
        assertEquals(Arrays.asList(new String[] { "Ann 30000", "Zed " + total, "Bob 4", "Cid 3", "Dan 2" }), Phone.rows());
        Vector row = ((ScreenContainer) Phone.screen()).children;
        // The new entry's row, at index 1, is drawn in the subtitle colour while the others keep
        // the text colour.
        assertEquals(Theme.subtitleColor, ((MarqueeLabel) row.elementAt(1)).textColor);
        assertEquals(Theme.textColor, ((MarqueeLabel) row.elementAt(0)).textColor);
        // Deleting id 4 must fail, because the game removed Eve's record together with her entry.
        try {
            deleteRecord(4);
            fail("Eve's record was kept");
        } catch (InvalidRecordIDException e) {
            // deleted with her entry
        }
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(ResultScreen.class);
        assertTrue(Phone.rows().contains("Player Zed"));
        assertTrue(Phone.rows().contains("Score " + total));
        Phone.press(Phone.SELECT);
        Phone.awaitState(11);
    }

    @Test
    public void aHighScoreIsInItsTableAfterARestartWithItsDetailsAndTheLastName() throws Exception {
        // The child writes into target/phone/HighScoreTest; this JVM then starts on that folder
        // without wiping it, which acts as the restart.
        Phone.runInChild(HighScoreTest.class);
        Phone.startAtMenu("HighScoreTest", false);
        // One Down from the first main-menu row is expected to open the high score tables.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(HighScoreScreen.class);
        HighScoreScreen table = (HighScoreScreen) Phone.screen();
        // Index 0 is Easy's table, the one firstRun filled.
        assertEquals(0, table.currentIndex);
        assertEquals(Arrays.asList(new String[] { "Ann", "Zed", "Bob", "Cid", "Dan" }), Arrays.asList((String[]) Phone.get(table, "labels")));
        // Zed's score as the table stored it, read from row 1.
        short score = ((short[]) Phone.get(table, "values"))[1];

        // Select on a row loads its record and shows the details; Back returns to the table.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(ResultScreen.class);
        assertTrue(Phone.rows().contains("Player Zed"));
        assertTrue(Phone.rows().contains("Score " + score));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(HighScoreScreen.class);

        // The next level's table is empty: its rows have no Select.
        Phone.press(Phone.RIGHT);
        // Right shows the next level's table, whose first label "---" marks a row with no entry.
        assertEquals("---", ((String[]) Phone.get(table, "labels"))[0]);
        Phone.press(Phone.SELECT);
        Phone.sleep(1000);
        // Select on the empty row does nothing: a second later the state is still 443 and the same
        // table is on screen.
        assertEquals(443, GameController.state);
        assertSame(table, Phone.screen());

        // A row whose record cannot be read gives the error, and OK returns to the table.
        Phone.press(Phone.LEFT);
        // Back on Easy's table, deleting the record of row 0 (Ann's) makes Select on that row fail
        // with the read error text.
        deleteRecord(((SaveTable) Phone.get(table, "firstData")).getRecordId(0));
        Phone.press(Phone.SELECT);
        assertEquals(Strings.get(74), Phone.alertText());
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(HighScoreScreen.class);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);

        // The next high score's entry holds the last name; a table that cannot be written is
        // reported, and OK returns to the main menu.
        Phone.press(Phone.UP);
        // Up leads back to the first row, then the same two Selects as Phone.startGame begin a new
        // game.
        Phone.press(Phone.SELECT);
        Phone.awaitState(102);
        Phone.press(Phone.SELECT);
        Phone.awaitState(403);
        Phone.playQuiz(true);
        Phone.toBoard();
        Phone.matchAll();
        TextBox entry = nameEntry();
        assertEquals("Zed", entry.getString());
        // Removing record 1 of HighScores makes the table write after OK fail, so the error alert
        // shows instead of the table.
        deleteRecord(1);
        ok(entry);
        assertEquals(Strings.get(74), Phone.alertText());
        Phone.press(Phone.SELECT);
        Phone.awaitState(11);
        Phone.awaitScreen(MainMenuScreen.class);
    }
}
