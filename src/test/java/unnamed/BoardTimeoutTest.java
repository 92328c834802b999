package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class BoardTimeoutTest {

    private static MusicMemoryGame board;
    private static BoardScreen view;

    /** Taps a card of the pair: the first card of two plays, the second is compared. */
    private static void tap(int pair, int half) {
        // Any change of busy after the tap counts as handled, whether it went on or off.
        Object playing = Phone.get(board, "busy");
        Phone.tap(Phone.cell(pair, half));
        Phone.until(() -> !Phone.get(board, "busy").equals(playing));
    }

    @Test
    public void theBoardEndsWhenTheTimeRunsOutAndItsScoreStopsAtZero() throws Exception {
        Phone.startGame("BoardTimeoutTest", 6);
        Phone.playQuiz(false);
        view = Phone.toBoard();
        board = (MusicMemoryGame) Phone.get(GameSession.getInstance(), "board");
        // Two mismatches and no pair: 2 points off each, nothing to add.
        tap(0, 1);
        tap(1, 1);
        tap(2, 2);
        tap(0, 2);
        Phone.until(() -> Phone.get(board, "mismatches").equals(2));
        assertEquals(0, board.score);
        // The board's clock is its elapsed milliseconds plus the idle time since the last pair;
        // setting the elapsed part to the 500 s limit saves waiting the time out.
        Field elapsed = MusicMemoryGame.class.getDeclaredField("elapsedMillis");
        elapsed.setAccessible(true);
        // The field is static, hence the null target. With 500 s, it is set to 500000 ms.
        elapsed.setInt(null, board.timeLimit * 1000);

        Phone.until(() -> !GameSession.getInstance().isBusy());
        assertTrue(view.busy);
        GameResult result = (GameResult) Phone.get(GameSession.getInstance(), "gameResult");
        // 0 pairs, 0 seconds left and 4 points of mismatches would give -4, but the board score
        // stops at 0.
        assertEquals(0, result.boardScore);
        assertEquals(0, result.total);
    }
}
