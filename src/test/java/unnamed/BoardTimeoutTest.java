package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class BoardTimeoutTest {

    private static MusicMemoryGame board;
    private static BoardScreen view;

    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Phone.sleep(20);
        }
    }

    /** Plays the quiz through with wrong answers and goes on past the playback round. */
    private static void skipRounds() {
        SyncTask quiz = (SyncTask) Phone.get(StorageManager.getInstance(), "syncEngine");
        ScrollList2 list = (ScrollList2) Phone.get(Phone.get(quiz, "screen"), "quiz");
        while (quiz.state != 2) {
            if (Phone.screen() instanceof AlertBox) {
                Phone.sleep(400);
                Phone.press(Phone.SELECT);
                until(() -> !(Phone.screen() instanceof AlertBox));
            } else if (quiz.state == 4 && quiz.trackIndex > 0 && Phone.screen() instanceof QuestionScreen) {
                int at = list.getSelectedIndex();
                boolean go = at != ((Integer) Phone.get(quiz, "correctIndex")).intValue()
                        && !list.getLabel(at).equals("");
                if (go) {
                    Phone.press(Phone.SELECT);
                    for (int i = 0; i < 20 && quiz.state == 4; i++) {
                        Phone.sleep(50);
                    }
                } else {
                    Phone.press(Phone.DOWN);
                    until(() -> list.getSelectedIndex() != at);
                }
            }
            Phone.sleep(50);
        }
        Phone.sleep(400);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MainMenuScreen.class);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(404);
        board = (MusicMemoryGame) Phone.get(StorageManager.getInstance(), "fileTask");
        view = (BoardScreen) Phone.screen();
    }

    /** Moves the cursor (3 columns) to a card of the pair and presses Select. */
    private static void tap(int pair, int half) {
        int cell = 0;
        while (board.cards[cell][0] != pair || board.cards[cell][1] != half) {
            cell++;
        }
        while (view.cursor % 3 != cell % 3 || view.cursor / 3 != cell / 3) {
            int from = view.cursor;
            Phone.press(view.cursor % 3 != cell % 3 ? Phone.RIGHT : Phone.DOWN);
            until(() -> view.cursor != from);
        }
        // The first card of two plays and the second is compared: either way busy turns over.
        Object playing = Phone.get(board, "busy");
        Phone.press(Phone.SELECT);
        until(() -> !Phone.get(board, "busy").equals(playing));
    }

    @Test
    public void theBoardEndsWhenTheTimeRunsOutAndItsScoreStopsAtZero() throws Exception {
        Phone.startGame("BoardTimeoutTest", 6);
        skipRounds();
        // Two mismatches and no pair: 2 points off each, nothing to add.
        tap(0, 1);
        tap(1, 1);
        tap(2, 2);
        tap(0, 2);
        until(() -> Phone.get(board, "mismatches").equals(2));
        assertEquals(0, board.score);
        // The board's clock is its elapsed milliseconds plus the idle time since the last pair;
        // setting the elapsed part to the 500 s limit saves waiting the time out.
        Field elapsed = MusicMemoryGame.class.getDeclaredField("elapsedMillis");
        elapsed.setAccessible(true);
        elapsed.setInt(null, board.timeLimit * 1000);

        until(() -> !StorageManager.getInstance().isBusy());
        assertTrue(view.busy);
        SaveData result = (SaveData) Phone.get(StorageManager.getInstance(), "requestInfo");
        assertEquals(0, result.extra);
        assertEquals(0, result.total);
    }
}
