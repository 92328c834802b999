package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

public class QuizTest {

    /**
     * Static so the helpers and lambdas reach them; set at the start of the test.
     */
    private static QuizRound quiz;
    private static ScrollList list;

    private static int score() {
        return ((Short) Phone.get(quiz, "score")).intValue();
    }

    private static int titlesLeft() {
        int n = 0;
        for (int i = 0; i < list.itemCount; i++) {
            // A vanished title keeps its row with an empty label.
            n += list.getLabel(i).equals("") ? 0 : 1;
        }
        return n;
    }

    private static void awaitQuestion() {
        // trackIndex > 0 means a question is playing; its track is tracks[trackIndex - 1].
        Phone.until(() -> quiz.state == 4 && quiz.trackIndex > 0 && Phone.screen() instanceof QuestionScreen);
    }

    @Test
    public void quizScoresRightAnswersShowsTheirCardsAndEndsWithTheResults() throws Exception {
        Phone.startGame("QuizTest", 6);
        GameSession game = GameSession.getInstance();
        quiz = (QuizRound) Phone.get(game, "quiz");
        QuestionScreen screen = (QuestionScreen) Phone.get(quiz, "screen");
        list = (ScrollList) Phone.get(screen, "quiz");
        MusicMemoryGame board = (MusicMemoryGame) Phone.get(game, "board");

        // 1: five titles, among them the playing track's; 2 s without an answer take a wrong one.
        awaitQuestion();
        assertEquals(5, titlesLeft());
        int track = quiz.trackIndex - 1;
        assertEquals(quiz.tracks[track], list.getLabel(((Integer) Phone.get(quiz, "correctIndex")).intValue()));
        Phone.until(() -> titlesLeft() < 5);
        // Checked as soon as the first title goes, well before the next 2 s pass.
        assertEquals(4, titlesLeft());
        // A right answer scores 4 per title still shown and says so.
        Phone.answer(true);
        assertEquals("Correct!", Phone.alertText());
        // Read after the answer: at most 4, since a title had already vanished.
        assertTrue(screen.remaining <= 4);
        // 4 titles still shown would give 16.
        assertEquals(4 * screen.remaining, score());
        int score = score();
        // OK shows the board with the two cards of that track, then the next question.
        Phone.ok();
        Phone.awaitScreen(BoardScreen.class);
        BoardScreen view = (BoardScreen) Phone.screen();
        assertEquals("Pair revealed", Phone.title(view));
        // cards[cell][0] is the pair number; both highlighted cells hold this track's pair.
        assertEquals(track, board.cards[((Integer) Phone.get(view, "highlightA")).intValue()][0]);
        assertEquals(track, board.cards[((Integer) Phone.get(view, "highlightB")).intValue()][0]);

        // 2: a wrong answer scores nothing and names the right title.
        awaitQuestion();
        String title = quiz.tracks[quiz.trackIndex - 1];
        Phone.answer(false);
        assertEquals("Wrong! The answer was " + title + ".", Phone.alertText());
        assertEquals(score, score());
        Phone.ok();

        // 3: with no answer the wrong titles vanish until the right one is left alone.
        awaitQuestion();
        title = quiz.tracks[quiz.trackIndex - 1];
        // No key is pressed: the countdown runs out and the alert comes on its own.
        assertEquals("Time is up! The answer was " + title + ".", Phone.alertText());
        // Only the right title is left.
        assertEquals(1, titlesLeft());
        assertEquals(score, score());
        Phone.ok();

        // 4 and 5 wrong, 6 right: its cards, then the results.
        for (int q = 4; q <= 6; q++) {
            awaitQuestion();
            // Each answer gets OK, which also clears the board shown after question 6.
            Phone.answer(q == 6);
            Phone.ok();
        }
        // Question 6 scores 4 per title still shown; remaining still holds that question's count.
        score += 4 * screen.remaining;
        // Question 6's pair is shown first, then the results on the question screen.
        Phone.awaitScreen(BoardScreen.class);
        Phone.awaitScreen(QuestionScreen.class);
        assertEquals("Quiz results", Phone.title(screen));
        Vector children = screen.children;
        // 2 right out of 6: questions 1 and 6.
        assertEquals("2/6", Phone.get(children.elementAt(0), "text"));
        assertEquals("Score", Phone.get(children.elementAt(2), "caption"));
        assertEquals(String.valueOf(score), Phone.get(children.elementAt(2), "text"));

        // OK goes on to the playback round's list of the six titles.
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackScreen.class);
        // Compared as sets, so the list's order is not checked.
        assertEquals(new HashSet(Arrays.asList(quiz.tracks)),
                new HashSet(Phone.labels((ScrollList) Phone.get(Phone.screen(), "itemList"))));
        // Mode 2 is the playback list.
        assertEquals(2, ((SessionState) Phone.get(game, "state")).mode);
        GameResult result = (GameResult) Phone.get(game, "gameResult");
        assertEquals(score, result.quizScore);
        assertEquals(2, result.hits);
    }
}
