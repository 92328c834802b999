package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

public class BoardTest {

    private static MusicMemoryGame board;
    private static BoardScreen view;
    private static String firstTime;

    /**
     * Each press is handled on the game's own thread, so this waits for the cursor to leave its
     * old cell before the next key or assertion.
     */
    private static void move(int key) {
        int from = view.cursor;
        Phone.press(key);
        Phone.until(() -> view.cursor != from);
    }

    private static Object lamp(String name) {
        return Phone.get(Phone.get(view, "indicator"), name);
    }

    @Test
    public void pairsScoreMismatchesCostAndTheTotalAddsTheQuizWhenAllAreFound() throws Exception {
        Phone.startGame("BoardTest", 6);
        Phone.playQuiz(true);
        int quizScore = ((Short) Phone.get(Phone.quiz(), "score")).intValue();
        view = Phone.toBoard();
        board = (MusicMemoryGame) Phone.get(GameSession.getInstance(), "board");
        assertTrue(quizScore > 0);

        // The cursor moves over the 3x4 board and wraps at its edges.
        move(Phone.RIGHT);
        move(Phone.DOWN);
        assertEquals(4, view.cursor);
        move(Phone.LEFT);
        move(Phone.LEFT);
        assertEquals(5, view.cursor);
        move(Phone.UP);
        move(Phone.UP);
        assertEquals(11, view.cursor);

        // A card plays its half: the second from 5 s after the track's offset.
        Phone.tap(Phone.cell(0, 2));
        Phone.until(() -> Phone.face(Phone.cell(0, 2)) == 1);
        Player player = (Player) Phone.get(board, "player");
        assertEquals(Player.STARTED, player.getState());
        // Media time is in microseconds, so 5000000 is the 5 s into the track.
        assertTrue(player.getMediaTime() >= GameSession.getInstance().playlist.getStartOffset(0) + 5000000L);
        // A mismatch turns it back and lights the red lamp.
        Phone.tap(Phone.cell(1, 1));
        Phone.until(() -> lamp("rightLamp") == lamp("redLamp"));
        assertSame(lamp("greyLamp"), lamp("leftLamp"));
        assertEquals(0, Phone.face(Phone.cell(0, 2)));
        // The running score stays 0. The 2 points a mismatch costs come off only in the final
        // board score below.
        assertEquals(0, board.score);

        String[] titles = GameSession.getInstance().playlist.getTitles();
        for (int pair = 0; pair < 6; pair++) {
            int first = Phone.cell(pair, 1);
            int second = Phone.cell(pair, 2);
            Phone.tap(first);
            Phone.until(() -> Phone.face(first) == 1);
            if (pair == 1) {
                // The time left goes on counting down after the first pair.
                Phone.until(() -> view.timeText.compareTo(firstTime) < 0);
            }
            Phone.tap(second);
            // A pair scores 2, lights the green lamp, and its cards vanish with its title shown.
            int left = 5 - pair;
            Phone.until(() -> MusicMemoryGame.getPairsLeft() == left && Phone.screen() instanceof AlertBox);
            Vector lines = (Vector) Phone.get(Phone.screen(), "lines");
            assertEquals(titles[pair], lines.lastElement());
            assertSame(lamp("greenLamp"), lamp("leftLamp"));
            assertEquals(2, Phone.face(first));
            assertEquals(2, Phone.face(second));
            assertEquals(2 * (pair + 1), board.score);
            if (pair == 0) {
                firstTime = view.timeText;
            }
            Phone.press(Phone.SELECT);
            Phone.until(() -> !(Phone.screen() instanceof AlertBox));
        }
        // All pairs found: the board ends; its score (pairs, unused seconds, less 2 per mismatch)
        // and the quiz's go to the end of the game.
        Phone.until(() -> !GameSession.getInstance().isBusy());
        int seconds = ((Integer) Phone.get(board, "elapsedSeconds")).intValue();
        GameResult result = (GameResult) Phone.get(GameSession.getInstance(), "gameResult");
        // 6 pairs at 2 each is 12, plus the seconds left of 500, less 2 for the one mismatch. For
        // example, 40 s used gives 12 + 460 - 2 = 470.
        assertEquals(12 + (500 - seconds) - 2, result.boardScore);
        assertEquals(quizScore, result.quizScore);
        assertEquals(quizScore + result.boardScore, result.total);
    }
}
