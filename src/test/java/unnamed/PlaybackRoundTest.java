/*
 * Plays one game through the quiz with playQuiz(false) and then checks the listening round that
 * follows. A chosen track plays from its stored start offset until its clip of about ten seconds
 * ends, Stop cuts a replay short, and the left soft key passes through state 403 to the memory
 * board. The session objects are read with Phone.get by field name, so renaming those fields
 * breaks this test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PlaybackRoundTest {

    @Test
    public void playPlaysTenSecondsOfATrackAndTheNextRoundIsTheBoard() throws Exception {
        Phone.startGame("PlaybackRoundTest", 6);
        Phone.playQuiz(false);
        Phone.ok();
        Phone.awaitScreen(PlaybackScreen.class);
        PlaybackScreen menu = (PlaybackScreen) Phone.screen();
        assertEquals("Listening round", Phone.title(menu));
        // The same slider object serves every play, so its "player" field is checked for null
        // after each clip to show that the player was released.
        PlaybackController round = (PlaybackController) Phone.get(GameSession.getInstance(), "playback");
        PlaybackSlider slider = (PlaybackSlider) Phone.get(round, "slider");
        SoundLibrary library = GameSession.getInstance().playlist;

        // Play: the second track from its stored offset, with its progress, and Stop.
        Phone.press(Phone.DOWN);
        // DOWN then SELECT plays list index 1, which is why its start time is compared with
        // getStartOffset(1).
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackSlider.class);
        long started = System.currentTimeMillis();
        Player player = (Player) Phone.get(slider, "player");
        assertEquals(Player.STARTED, player.getState());
        assertEquals(library.getStartOffset(1), slider.startTime);
        // A media time at or past startTime shows that playback began at the stored offset rather
        // than at zero.
        assertTrue(player.getMediaTime() >= slider.startTime);
        // At the end of the 10 s clip the list is back.
        Phone.awaitScreen(PlaybackScreen.class);
        long played = System.currentTimeMillis() - started;
        // The bound is 8 s rather than 10 s because "started" is taken only after the slider
        // screen appears, so some of the clip may already have played.
        assertTrue(played + " ms", played > 8000);
        assertNull(Phone.get(slider, "player"));

        // Play again, and Stop ends the clip at once.
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackSlider.class);
        started = System.currentTimeMillis();
        // SELECT on the slider acts as Stop; the 5 s bound, well under the clip length, shows the
        // clip did not simply run out.
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(PlaybackScreen.class);
        assertTrue(System.currentTimeMillis() - started < 5000);
        assertNull(Phone.get(slider, "player"));

        // The next-round command: the board's countdown, then the board.
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(403);
        assertTrue(Phone.screen() instanceof BoardScreen);
        assertEquals("Memory board", Phone.title(Phone.screen()));
        // Mode 3 is read during the countdown state 403, before the board state 404 sets up the
        // board model.
        assertEquals(3, ((SessionState) Phone.get(GameSession.getInstance(), "state")).mode);
        Phone.awaitState(404);
        MusicMemoryGame board = (MusicMemoryGame) Phone.get(GameSession.getInstance(), "board");
        assertSame(board, ((BoardScreen) Phone.screen()).model);
        assertEquals(1, board.state);
    }
}
