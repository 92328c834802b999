package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NoHighScoreTest {

    private static int face(BoardScreen view, int cell) {
        return ((Integer) Phone.get(((Object[]) Phone.get(view, "cells"))[cell], "state")).intValue();
    }

    /** The texts of the screen's label rows, "caption text" each. */
    private static String text() {
        StringBuffer text = new StringBuffer();
        Vector children = ((ScreenContainer) Phone.screen()).children;
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof MarqueeLabel) {
                text.append(Phone.get(children.elementAt(i), "caption")).append(' ').append(Phone.get(children.elementAt(i), "text")).append(' ');
            }
        }
        return text.toString().replaceAll(" +", " ").trim();
    }

    @Test
    public void aScoreBelowTheLevelsFiveBestShowsTheResultAndLeavesTheTable() throws Exception {
        Phone.startGame("NoHighScoreTest", 6);
        // Easy's table is full of higher scores.
        SaveTable easy = new SaveTable();
        for (int i = 0; i < 5; i++) {
            easy.insertScore("Top", (short) 30000, 0);
        }
        RecordStorage.getInstance().initHighScores(easy, new SaveTable(), new SaveTable());

        Phone.playQuiz(true);
        BoardScreen view = Phone.toBoard();
        for (int pair = 0; pair < 6; pair++) {
            int first = Phone.cell(pair, 1);
            Phone.tap(first);
            Phone.until(() -> face(view, first) == 1);
            Phone.tap(Phone.cell(pair, 2));
            int left = 5 - pair;
            Phone.until(() -> MusicMemoryGame.getPairsLeft() == left && Phone.screen() instanceof AlertBox);
            Phone.press(Phone.SELECT);
            Phone.until(() -> !(Phone.screen() instanceof AlertBox));
        }

        // The result: no name entry, the total and both rounds' figures.
        Phone.awaitScreen(TrackInfoScreen.class);
        SaveData result = (SaveData) Phone.get(StorageManager.getInstance(), "requestInfo");
        assertEquals(Strings.get(62), Phone.title(Phone.screen()));
        assertEquals(Strings.get(38) + " Score " + result.total + " Quiz round Correct " + result.flags + "/6 Score "
                + result.count + " Memory round Time " + result.name + " Moves " + result.timestamp + " Score "
                + result.extra, text());
        RecordStore store = RecordStore.openRecordStore("HighScores", false);
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
        Phone.press(Phone.SELECT);
        Phone.awaitState(11);
        Phone.awaitScreen(MainMenuScreen2.class);
    }
}
