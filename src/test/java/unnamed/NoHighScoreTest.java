/*
 * Checks a game whose total misses Easy's table. The table is filled with five scores of 30000 and
 * a game is played to its end. The result screen must then show at once with the total and each
 * round's figures, with no name entry. The HighScores store must still hold its three records, and
 * OK returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NoHighScoreTest {

    @Test
    public void aScoreBelowTheLevelsFiveBestShowsTheResultAndLeavesTheTable() throws Exception {
        Phone.startGame("NoHighScoreTest", 6);
        // Easy's table is full of higher scores.
        SaveTable easy = new SaveTable();
        for (int i = 0; i < 5; i++) {
            // Record id 0 for each entry: no details record is added, so the store holds only the
            // three records that initHighScores writes.
            easy.insertScore("Top", (short) 30000, 0);
        }
        RecordStorage.getInstance().initHighScores(easy, new SaveTable(), new SaveTable());

        Phone.playQuiz(true);
        Phone.toBoard();
        Phone.matchAll();

        // The result: no name entry, the total and both rounds' figures.
        Phone.awaitScreen(ResultScreen.class);
        GameResult result = (GameResult) Phone.get(GameSession.getInstance(), "gameResult");
        assertEquals(Strings.get(62), Phone.title(Phone.screen()));
        // The rows are joined with spaces and runs of spaces collapsed, so every caption and text
        // compares as one line.
        assertEquals(Strings.get(38) + " Score " + result.total + " Quiz round Correct " + result.hits + "/6 Score "
                + result.quizScore + " Memory round Time " + result.timeText + " Moves " + result.moves + " Score "
                + result.boardScore, String.join(" ", Phone.rows()).replaceAll(" +", " "));
        RecordStore store = RecordStore.openRecordStore("HighScores", false);
        // Still three records, so no detail record was stored for this game.
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
        Phone.press(Phone.SELECT);
        Phone.awaitState(11);
        Phone.awaitScreen(MainMenuScreen.class);
    }
}
