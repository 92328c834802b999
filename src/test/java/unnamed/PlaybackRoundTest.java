package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.Test;

public class PlaybackRoundTest {

    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Phone.sleep(20);
        }
    }

    /** Plays the quiz through with wrong answers and takes OK on its results. */
    private static void skipQuiz() {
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
    }

    @Test
    public void playPlaysTenSecondsOfATrackAndTheNextRoundIsTheBoard() throws Exception {
        Phone.startGame("PlaybackRoundTest", 6);
        skipQuiz();
        MainMenuScreen menu = (MainMenuScreen) Phone.screen();
        assertEquals("Listening round", Phone.title(menu));
        PlaybackController round = (PlaybackController) Phone.get(StorageManager.getInstance(), "copyTask");
        PlaybackSlider slider = (PlaybackSlider) Phone.get(round, "slider");
        SoundLibrary library = StorageManager.getInstance().currentRoot;

        // Play: the second track from its stored offset, with its progress, and Stop.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackSlider.class);
        long started = System.currentTimeMillis();
        Player player = (Player) Phone.get(slider, "player");
        assertEquals(Player.STARTED, player.getState());
        assertEquals(library.getDuration(1), slider.startTime);
        assertTrue(player.getMediaTime() >= slider.startTime);
        // At the end of the 10 s clip the list is back.
        Phone.awaitScreen(MainMenuScreen.class);
        long played = System.currentTimeMillis() - started;
        assertTrue(played + " ms", played > 8000);
        assertNull(Phone.get(slider, "player"));

        // Play again, and Stop ends the clip at once.
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackSlider.class);
        started = System.currentTimeMillis();
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(MainMenuScreen.class);
        assertTrue(System.currentTimeMillis() - started < 5000);
        assertNull(Phone.get(slider, "player"));

        // The next-round command: the board's countdown, then the board.
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(403);
        assertTrue(Phone.screen() instanceof BoardScreen);
        assertEquals("Memory board", Phone.title(Phone.screen()));
        assertEquals(3, ((SessionState) Phone.get(StorageManager.getInstance(), "state")).mode);
        Phone.awaitState(404);
        MusicMemoryGame board = (MusicMemoryGame) Phone.get(StorageManager.getInstance(), "fileTask");
        assertSame(board, ((BoardScreen) Phone.screen()).model);
        assertEquals(1, board.state);
    }
}
