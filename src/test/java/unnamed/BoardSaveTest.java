/*
 * Checks that a board saved by backing out is restored exactly when resumed. firstRun, run through
 * Phone.runInChild, plays the quiz, finds pair 0, makes one mismatch and moves the cursor. It then
 * backs out to state 11, writing the quiz score, the time text and the board summary to saved.txt.
 * The test resumes from the menu, compares the restored board with those lines, finishes the other
 * five pairs and checks the totals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BoardSaveTest {

    private static Object cell(BoardScreen view, int i) {
        return ((Object[]) Phone.get(view, "cells"))[i];
    }

    private static int face(BoardScreen view, int i) {
        return ((Integer) Phone.get(cell(view, i), "state")).intValue();
    }

    /** Each cell's pair, half and face, then the cursor, score, pairs left, moves and mismatches. */
    private static String board(BoardScreen view) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < view.cellCount; i++) {
            s.append(view.model.cards[i][0]).append('/').append(view.model.cards[i][1]).append('/').append(face(view, i)).append(' ');
        }
        return s + "at " + view.cursor + " score " + view.model.score + " left " + MusicMemoryGame.getPairsLeft() + " moves "
                + Phone.get(view.model, "moves") + " wrong " + Phone.get(view.model, "mismatches");
    }

    /**
     * The second card is tapped only after the first shows face 1; each found pair brings up an
     * AlertBox, which is dismissed with SELECT before the next tap.
     */
    private static void match(BoardScreen view, int pair) {
        int first = Phone.cell(pair, 1);
        Phone.tap(first);
        Phone.until(() -> face(view, first) == 1);
        Phone.tap(Phone.cell(pair, 2));
        Phone.until(() -> Phone.screen() instanceof AlertBox);
        Phone.press(Phone.SELECT);
        Phone.until(() -> !(Phone.screen() instanceof AlertBox));
    }

    /** The first MIDlet: the quiz, then on the board one pair found and one mismatch; Pause. */
    public static void firstRun() throws Exception {
        Phone.startGame("BoardSaveTest", 6);
        Phone.playQuiz(true);
        String quiz = String.valueOf(Phone.get(Phone.quiz(), "score"));
        BoardScreen view = Phone.toBoard();
        match(view, 0);
        Phone.tap(Phone.cell(1, 1));
        Phone.until(() -> face(view, Phone.cell(1, 1)) == 1);
        Phone.tap(Phone.cell(2, 2));
        Phone.until(() -> Phone.get(view.model, "mismatches").equals(1));
        // LEFT moves the cursor, whose restored position and highlight are checked later; the 2 s
        // wait makes the later elapsedSeconds at least 2.
        Phone.press(Phone.LEFT);
        Phone.sleep(2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        Files.write(new File(Phone.home, "saved.txt").toPath(), Arrays.asList(quiz, view.timeText, board(view)));
    }

    @Test
    public void resumeBringsBackTheBoardAsLeftAndItsEndAddsTheSavedQuizScore() throws Exception {
        Phone.runInChild(BoardSaveTest.class);
        Phone.startAtMenu("BoardSaveTest", false);
        List saved = Files.readAllLines(new File(Phone.home, "saved.txt").toPath());
        Phone.press(Phone.SELECT);
        Phone.awaitState(403);
        BoardScreen view = (BoardScreen) Phone.screen();
        assertEquals("Memory board", Phone.title(view));
        // The time text is compared at state 403, before the countdown that leads to state 404.
        assertEquals(saved.get(1), view.timeText);
        // After the countdown: the same cards, found pair gone, cursor where it was and lit.
        Phone.awaitState(404);
        assertEquals(saved.get(2), board(view));
        assertEquals(Boolean.TRUE, Phone.get(cell(view, view.cursor), "highlighted"));

        // The other pairs end the board; the total holds the quiz score saved with it.
        for (int pair = 1; pair < 6; pair++) {
            match(view, pair);
        }
        GameResult result = (GameResult) Phone.get(GameSession.getInstance(), "gameResult");
        Phone.until(() -> result.total > 0);
        int seconds = ((Integer) Phone.get(view.model, "elapsedSeconds")).intValue();
        assertTrue(seconds >= 2);
        assertEquals(Integer.parseInt((String) saved.get(0)), result.quizScore);
        // Six pairs at 2 points each, plus the unused part of 500 seconds, less 2 for the one
        // mismatch; 30 seconds used gives 12 + 470 - 2 = 480.
        assertEquals(12 + (500 - seconds) - 2, result.boardScore);
        assertEquals(result.quizScore + result.boardScore, result.total);
    }
}
