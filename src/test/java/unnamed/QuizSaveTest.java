/*
 * Checks that pausing during question 2 and resuming restores that question's countdown: the
 * score, the titles still shown and how many remain. firstRun, in a child process, answers
 * question 1 right, waits until a title has vanished from question 2, pauses and writes
 * question(quiz) to saved.txt. The test resumes, compares the same string, and then checks that a
 * right answer adds to the restored score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class QuizSaveTest {

    private static QuestionScreen screen(QuizRound quiz) {
        return (QuestionScreen) Phone.get(quiz, "screen");
    }

    /** The score, the titles still shown and how many. */
    private static String question(QuizRound quiz) {
        // Joining the score, the labels and remaining into one string lets a single equality check
        // all three after resume.
        return Phone.get(quiz, "score") + " " + Phone.labels((ScrollList) Phone.get(screen(quiz), "quiz")) + " " + screen(quiz).remaining;
    }

    /** The first MIDlet: question 1 right, then Pause on question 2 once a title has vanished. */
    public static void firstRun() throws Exception {
        Phone.startGame("QuizSaveTest", 6);
        QuizRound quiz = Phone.quiz();
        // trackIndex is 1 while question 1 plays, because QuizTest reads the track as trackIndex -
        // 1.
        Phone.until(() -> quiz.state == 4 && quiz.trackIndex == 1 && Phone.screen() instanceof QuestionScreen);
        Phone.answer(true);
        Phone.ok();
        // remaining below 5 makes sure the saved question already had a title removed, so resume
        // must restore a partly emptied list.
        Phone.until(() -> quiz.trackIndex == 2 && Phone.screen() instanceof QuestionScreen && screen(quiz).remaining < 5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        Files.write(new File(Phone.home, "saved.txt").toPath(), Collections.singletonList(question(quiz)));
    }

    @Test
    public void resumeAsksTheSameQuestionWithTheTitlesLeftAndTheScore() throws Exception {
        Phone.runInChild(QuizSaveTest.class);
        Phone.startAtMenu("QuizSaveTest", false);
        // A Resume entry appears only when a game is saved; StartTest shows the menu without one.
        assertEquals("Resume game", ((ScrollList) Phone.get(Phone.screen(), "list")).getLabel(0));
        Phone.press(Phone.SELECT);
        Phone.awaitState(403);
        QuizRound quiz = Phone.quiz();
        assertSame(screen(quiz), Phone.screen());
        // The countdown of question 2, as it was left.
        assertEquals(1, quiz.trackIndex);
        assertEquals(Files.readAllLines(new File(Phone.home, "saved.txt").toPath()).get(0), question(quiz));
        int score = ((Short) Phone.get(quiz, "score")).intValue();

        // Its track plays, its title is the right answer, and that scores on top.
        Phone.until(() -> quiz.state == 4 && quiz.trackIndex == 2);
        ScrollList list = (ScrollList) Phone.get(screen(quiz), "quiz");
        assertEquals(quiz.tracks[1], list.getLabel(((Integer) Phone.get(quiz, "correctIndex")).intValue()));
        Phone.answer(true);
        assertEquals("Correct!", Phone.alertText());
        // A right answer adds 4 for each title still shown; for example, a score of 12 with 3
        // titles left becomes 24.
        assertEquals(score + 4 * screen(quiz).remaining, ((Short) Phone.get(quiz, "score")).intValue());
    }
}
