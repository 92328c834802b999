package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.Test;

public class BoardTest {

    private static MusicMemoryGame board;
    private static BoardScreen view;

    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Phone.sleep(20);
        }
    }

    /** Plays the quiz through, the first question right, and goes on past the playback round. */
    private static int skipRounds() {
        SyncTask quiz = (SyncTask) Phone.get(StorageManager.getInstance(), "syncEngine");
        ScrollList2 list = (ScrollList2) Phone.get(Phone.get(quiz, "screen"), "quiz");
        while (quiz.state != 2) {
            if (Phone.screen() instanceof AlertBox) {
                Phone.sleep(400);
                Phone.press(Phone.SELECT);
                until(() -> !(Phone.screen() instanceof AlertBox));
            } else if (quiz.state == 4 && quiz.trackIndex > 0 && Phone.screen() instanceof QuestionScreen) {
                int at = list.getSelectedIndex();
                boolean right = at == ((Integer) Phone.get(quiz, "correctIndex")).intValue();
                boolean go = quiz.trackIndex == 1 ? right : !right && !list.getLabel(at).equals("");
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
        return ((Short) Phone.get(quiz, "score")).intValue();
    }

    /** The board's cell of the given pair and half (1 or 2). */
    private static int cell(int pair, int half) {
        for (int i = 0; i < board.cards.length; i++) {
            if (board.cards[i][0] == pair && board.cards[i][1] == half) {
                return i;
            }
        }
        throw new AssertionError("no card " + pair + "/" + half);
    }

    private static void move(int key) {
        int from = view.cursor;
        Phone.press(key);
        until(() -> view.cursor != from);
    }

    /** Moves the cursor to the cell (3 columns) and presses Select. */
    private static void tap(int cell) {
        while (view.cursor % 3 != cell % 3) {
            move(Phone.RIGHT);
        }
        while (view.cursor / 3 != cell / 3) {
            move(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
    }

    private static Object lamp(String name) {
        return Phone.get(Phone.get(view, "indicator"), name);
    }

    private static int face(int cell) {
        return ((Integer) Phone.get(((Object[]) Phone.get(view, "cells"))[cell], "state")).intValue();
    }

    @Test
    public void pairsScoreMismatchesCostAndTheTotalAddsTheQuizWhenAllAreFound() throws Exception {
        Phone.startGame("BoardTest", 6);
        int quizScore = skipRounds();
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
        tap(cell(0, 2));
        until(() -> face(cell(0, 2)) == 1);
        Player player = (Player) Phone.get(board, "player");
        assertEquals(Player.STARTED, player.getState());
        assertTrue(player.getMediaTime() >= StorageManager.getInstance().currentRoot.getDuration(0) + 5000000L);
        // A mismatch turns it back and lights the red lamp.
        tap(cell(1, 1));
        until(() -> lamp("rightLamp") == lamp("redLamp"));
        assertSame(lamp("greyLamp"), lamp("leftLamp"));
        assertEquals(0, face(cell(0, 2)));
        assertEquals(0, board.score);

        String[] titles = StorageManager.getInstance().currentRoot.getTitles();
        String firstTime = null;
        for (int pair = 0; pair < 6; pair++) {
            int first = cell(pair, 1);
            int second = cell(pair, 2);
            tap(first);
            until(() -> face(first) == 1);
            tap(second);
            // A pair scores 2, lights the green lamp, and its cards vanish with its title shown.
            int left = 5 - pair;
            until(() -> MusicMemoryGame.getPairsLeft() == left && Phone.screen() instanceof AlertBox);
            Vector lines = (Vector) Phone.get(Phone.screen(), "lines");
            assertEquals(titles[pair], lines.lastElement());
            assertSame(lamp("greenLamp"), lamp("leftLamp"));
            assertEquals(2, face(first));
            assertEquals(2, face(second));
            assertEquals(2 * (pair + 1), board.score);
            if (pair == 0) {
                firstTime = view.title2;
            }
            Phone.press(Phone.SELECT);
            until(() -> !(Phone.screen() instanceof AlertBox));
        }
        // The time left went on counting down after the first pair.
        assertTrue(view.title2 + " after " + firstTime, view.title2.compareTo(firstTime) < 0);

        // All pairs found: the board ends; its score (pairs, unused seconds, less 2 per mismatch)
        // and the quiz's go to the end of the game.
        until(() -> !StorageManager.getInstance().isBusy());
        int seconds = ((Integer) Phone.get(board, "elapsedSeconds")).intValue();
        SaveData result = (SaveData) Phone.get(StorageManager.getInstance(), "requestInfo");
        assertEquals(12 + (500 - seconds) - 2, result.extra);
        assertEquals(quizScore, result.count);
        assertEquals(quizScore + result.extra, result.total);
    }
}
