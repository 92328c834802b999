/*
 * Checks that a game paused on the playback list resumes there in a new MIDlet. firstRun runs in a
 * child process through runInChild, plays the quiz with playQuiz(true), pauses and writes the quiz
 * score to saved.txt in Phone.home. The test then resumes from the main menu, checks the list and
 * the kept score against that file, and goes on to the board.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class PlaybackSaveTest {

    /** The first MIDlet: the quiz with question 1 right, then Pause on the playback list. */
    public static void firstRun() throws Exception {
        Phone.startGame("PlaybackSaveTest", 6);
        Phone.playQuiz(true);
        String score = String.valueOf(Phone.get(Phone.quiz(), "score"));
        Phone.ok();
        Phone.awaitScreen(PlaybackScreen.class);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        // The score is written only after state 11 is reached, so the test reads the value the
        // paused game held.
        Files.write(new File(Phone.home, "saved.txt").toPath(), Collections.singletonList(score));
    }

    @Test
    public void resumeShowsThePlaybackListWithTheQuizResultsAndGoesOnToTheBoard() throws Exception {
        Phone.runInChild(PlaybackSaveTest.class);
        Phone.startAtMenu("PlaybackSaveTest", false);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackScreen.class);
        GameSession game = GameSession.getInstance();
        // Mode 2 is the mode QuizTest also finds when the playback list is showing.
        assertEquals(2, ((SessionState) Phone.get(game, "state")).mode);
        // The titles are compared as sets, so the list may show them in any order.
        assertEquals(new HashSet(Arrays.asList(game.playlist.getTitles())),
                new HashSet(Phone.labels((ScrollList) Phone.get(Phone.screen(), "itemList"))));
        // The quiz's score and hits are kept for the total.
        GameResult result = (GameResult) Phone.get(game, "gameResult");
        assertEquals(Files.readAllLines(new File(Phone.home, "saved.txt").toPath()).get(0), String.valueOf(result.quizScore));
        // One hit is kept from the first question, which firstRun answered right.
        assertEquals(1, result.hits);

        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(403);
        assertEquals("Memory board", Phone.title(Phone.screen()));
        Phone.awaitState(404);
        // All six pairs are left because the board starts fresh for the six-track game.
        assertEquals(6, MusicMemoryGame.getPairsLeft());
    }
}
