package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashLeadsToTheMainMenu() {
        Phone.start("StartTest", true);
        // Checking the screen before this state is reached could still find an earlier screen.
        Phone.awaitState(62);
        assertTrue(Phone.screen() instanceof SplashScreen);
        // Without a key the splash stays 3 seconds; any key goes on at once.
        Phone.press(Phone.SELECT);
        // The key ends the splash, so this wait does not take the full 3 seconds.
        Phone.awaitState(11);
        MainMenuScreen menu = (MainMenuScreen) Phone.screen();
        assertEquals("Music Guess", Phone.title(menu));
        // No saved game, so no Resume entry.
        assertEquals(Arrays.asList(new String[] { "New game", "High scores", "Settings", "Help" }),
                Phone.labels((ScrollList) Phone.get(menu, "list")));
    }
}
