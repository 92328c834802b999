/*
 * Checks that losing the memory card pauses the game in each round and that the round can be
 * resumed. removeCard sends the removal event for E:/ and expects the missing-card alert. OK then
 * leads to the main menu with Resume game on top, and resuming goes through the countdown back to
 * a screen of the same class. This runs on a quiz question, on the playback list and on the
 * running board. It follows a check that an event for another root, or a card being put in, leaves
 * the question on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MemoryCardTest {

    /** The registry's event for the memory card's removal; OK on its prompt saves the round. */
    private static void removeCard() {
        // Kept so that the screen after resuming can be checked to be of the same class.
        Screen round = Phone.screen();
        GameSession.getInstance().rootChanged(1, "E:/");
        assertEquals("The memory card is missing. Insert it and try again.", Phone.alertText());
        Phone.press(Phone.SELECT);
        Phone.awaitState(11);
        assertEquals("Resume game", ((ScrollList) Phone.get(Phone.screen(), "list")).getLabel(0));
        Phone.press(Phone.SELECT);
        Phone.awaitState(403);
        Phone.awaitState(404);
        Phone.awaitScreen(round.getClass());
    }

    @Test
    public void theCardsRemovalInEachRoundPromptsThenSavesTheRound() throws Exception {
        Phone.startGame("MemoryCardTest", 6);
        QuizRound quiz = Phone.quiz();
        Phone.until(() -> quiz.state == 4 && Phone.screen() instanceof QuestionScreen);
        // Another root, or a card put in, changes nothing.
        GameSession.getInstance().rootChanged(1, "C:/");
        GameSession.getInstance().rootChanged(0, "E:/");
        Phone.sleep(500);
        assertSame(Phone.get(quiz, "screen"), Phone.screen());
        removeCard();

        Phone.playQuiz(false);
        Phone.ok();
        Phone.awaitScreen(PlaybackScreen.class);
        removeCard();

        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(404);
        removeCard();
        // After the board round is resumed, the saved session's mode reads 3.
        assertEquals(3, ((SessionState) Phone.get(GameSession.getInstance(), "state")).mode);
    }
}
