package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseTest {

    /** Takes the display from the game, as an incoming call does (the canvas is hidden), and gives it back. */
    private static void call(BooleanSupplier taken) {
        // Setting another displayable hides the canvas. The pauses let the hide and the show take
        // effect before the game goes on.
        GameController.getDisplay().setCurrent(new Form("Call"));
        Phone.until(taken);
        Phone.sleep(500);
        GameCanvas.show();
        Phone.sleep(500);
    }

    /** In the main menu with the game saved: Resume, up to the countdown. */
    private static void resume() {
        Phone.awaitState(11);
        assertEquals("Resume game", ((ScrollList) Phone.get(Phone.screen(), "list")).getLabel(0));
        Phone.press(Phone.SELECT);
        Phone.awaitState(403);
    }

    private static int score() {
        return ((Short) Phone.get(Phone.quiz(), "score")).intValue();
    }

    @Test
    public void backInACountdownAndAHiddenCanvasSaveTheRound() throws Exception {
        Phone.startGame("PauseTest", 6);
        // Back in the quiz's countdown: the same first question comes back.
        Object titles = Phone.labels((ScrollList) Phone.get(Phone.get(Phone.quiz(), "screen"), "quiz"));
        Phone.press(Phone.RIGHT_SOFT);
        resume();
        // Back in the countdown saves before the first question is used, so the resumed quiz has
        // the same track and the same choices.
        assertEquals(0, Phone.quiz().trackIndex);
        assertEquals(titles, Phone.labels((ScrollList) Phone.get(Phone.get(Phone.quiz(), "screen"), "quiz")));

        // A call on the pair shown after a right answer, and on "Correct!": each time the next
        // question comes back, with the score.
        QuizRound quiz = Phone.quiz();
        Phone.until(() -> quiz.state == 4 && quiz.trackIndex == 1 && Phone.screen() instanceof QuestionScreen);
        Phone.answer(true);
        Phone.ok();
        Phone.awaitScreen(BoardScreen.class);
        int score = score();
        // Hiding the canvas saves the round and leaves the game in the main menu.
        call(() -> GameController.state == 11);
        resume();
        assertEquals(1, Phone.quiz().trackIndex);
        assertEquals(score, score());
        QuizRound next = Phone.quiz();
        Phone.until(() -> next.state == 4 && next.trackIndex == 2 && Phone.screen() instanceof QuestionScreen);
        Phone.answer(true);
        assertEquals("Correct!", Phone.alertText());
        score = score();
        call(() -> GameController.state == 11);
        resume();
        assertEquals(2, Phone.quiz().trackIndex);
        assertEquals(score, score());
        // Keys still wait out the 300 ms delay set by the answer before the call, faster than
        // Phone.answer presses them: question 3 is left to run out.
        Phone.awaitScreen(AlertBox.class);

        // A call on the playback list saves it there and the list goes on.
        Phone.playQuiz(false);
        Phone.ok();
        Phone.awaitScreen(PlaybackScreen.class);
        Screen list = Phone.screen();
        // On the playback list, the call is seen through PlaybackController's last state, not the
        // game's.
        call(() -> PlaybackController.lastState == 404);
        Phone.awaitState(404);
        assertSame(list, Phone.screen());
        RecordStore store = RecordStore.openRecordStore("GameSession", false);
        // Both records start with 2: the save on the playback list completed.
        assertEquals(2, store.getRecord(1)[0]);
        assertEquals(2, store.getRecord(2)[0]);
        store.closeRecordStore();

        // Back in the board's countdown, then a call on the board.
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(403);
        Phone.press(Phone.RIGHT_SOFT);
        resume();
        assertEquals("Memory board", Phone.title(Phone.screen()));
        Phone.awaitState(404);
        call(() -> GameController.state == 11);
        resume();
        // After the call on the board, the session resumes in mode 3.
        assertEquals(3, ((SessionState) Phone.get(GameSession.getInstance(), "state")).mode);
    }
}
