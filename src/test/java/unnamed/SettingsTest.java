package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/**
 * The options are set with the same key presses a user would make, so the stored values come from
 * the screens themselves.
 */
public class SettingsTest {

    /** The first MIDlet: sound off, vibration off, volume Low, level Normal, hints off, then Back. */
    public static void firstRun() throws Exception {
        // The changedSettingsAreStoredAndShownAfterARestart run passes false and sees the values
        // this run left.
        Phone.startAtMenu("SettingsTest", true);
        open();
        // Each Select steps the focused option to its next value.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.DOWN);
        // Two steps leave the volume on Low.
        Phone.press(Phone.SELECT, 2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        // Right turns to the second page, where the focus starts on the hints box.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT_SOFT);
        // Waiting here keeps the MIDlet from ending before Back is handled.
        Phone.awaitState(11);
    }

    /** Main menu > Settings: the options screen on its first page. */
    static OptionsScreen open() {
        // Two Downs reach Settings only while the menu has no Resume entry, as StartTest shows
        // when there is no saved game.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        // Until this state is reached the screen may still be the menu, and the cast would fail.
        Phone.awaitState(411);
        return (OptionsScreen) Phone.screen();
    }

    /**
     * The page's values in order: a selector's shown item, or x or - for a checked or unchecked
     * box, as in "Off Off Low Normal".
     */
    private static String page(OptionsScreen screen) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < screen.currentPage.childCount; i++) {
            Object item = screen.currentPage.children.elementAt(i);
            if (item instanceof OptionSelector) {
                text.append(((OptionSelector) item).getSelectedItem()).append(' ');
            } else if (item instanceof CheckBoxItem) {
                text.append(((CheckBoxItem) item).checked ? "x " : "- ");
            }
        }
        // trim drops the space after the last item.
        return text.toString().trim();
    }

    private static String selectKey(OptionsScreen screen) {
        return (String) Phone.get(screen.commandBar, "rightText");
    }

    /** Waits for the theme player to be in the state (opening the synthesizer takes a while). */
    private static Player theme(int state) {
        // A theme that is never created, or never reaches the state within 10 s, fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        Player theme;
        while ((theme = (Player) Phone.get(GameController.class, null, "themePlayer")) == null
                || theme.getState() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("theme " + theme + ", expected in state " + state);
            }
            Phone.sleep(20);
        }
        return theme;
    }

    private static int volume() {
        // Only a started theme is read, so this fails while the sound is off.
        return ((VolumeControl) theme(Player.STARTED).getControl("VolumeControl")).getLevel();
    }

    @Test
    public void changedSettingsAreStoredAndShownAfterARestart() throws Exception {
        // firstRun stores the settings in a separate MIDlet run, and this start then sees them.
        Phone.runInChild(SettingsTest.class);
        Phone.startAtMenu("SettingsTest", false);
        // Volume 0 and level 1 are the stored forms of Low and Normal, which the page below shows.
        GameSettings stored = MediaSettings.getInstance().getSettings();
        assertEquals("false false 0 1 false", stored.soundOn + " " + stored.vibrateOn + " " + stored.volume
                + " " + stored.level + " " + stored.showHints);
        // The rounds and the high scores read the level and vibration from here.
        assertEquals(1, MediaSettings.getInstance().getLevel());
        assertFalse(MediaSettings.getInstance().isVibrationOn());
        // With the sound off, no theme player exists yet.
        assertFalse(GameController.hasThemePlayer());

        OptionsScreen screen = open();
        assertEquals("Off Off Low Normal", page(screen));
        // Sound on starts the theme at the stored volume; off pauses it, on resumes it.
        Phone.press(Phone.SELECT);
        Player theme = theme(Player.STARTED);
        // Low plays at 30 and Medium at 60.
        assertEquals(30, volume());
        Phone.press(Phone.SELECT);
        // assertSame shows that Off keeps the player, and On later resumes that same one.
        assertSame(theme, theme(Player.PREFETCHED));
        Phone.press(Phone.SELECT);
        assertSame(theme, theme(Player.STARTED));
        // The playing theme follows the volume option.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        assertEquals(60, volume());
        assertEquals("On Off Medium Normal", page(screen));

        // The second page: its Select key names what Select does to the focused box, also after
        // coming back to the page, where the focus is on the hints box again.
        Phone.press(Phone.RIGHT);
        // firstRun unchecked only the hints box.
        assertEquals("- x x x x", page(screen));
        // The hints box is unchecked, so Select would check it.
        assertEquals("Select", selectKey(screen));
        Phone.press(Phone.DOWN);
        // The box below it is checked.
        assertEquals("Deselect", selectKey(screen));
        Phone.press(Phone.LEFT);
        assertEquals("Select", selectKey(screen));
        Phone.press(Phone.RIGHT);
        assertEquals("Select", selectKey(screen));
    }
}
