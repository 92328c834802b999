/*
 * Checks the settings when the sound device cannot be opened. The theme probe at start fails and
 * stores sound as off in the Settings record store. Turning sound on from the options page then
 * shows an alert and leaves sound off. assumeTrue skips the test unless ALSA_CONFIG_PATH ends in
 * nosound.conf.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Runs with ALSA_CONFIG_PATH at nosound.conf (pom.xml): the sound device cannot be opened. */
public class SettingsNoSoundTest {

    @Test
    public void whenTheThemeCannotPlaySoundStaysOffAndTurningItOnShowsTheAlert() throws Exception {
        // String.valueOf turns an unset variable into the string "null", so endsWith does not
        // throw.
        assumeTrue(String.valueOf(System.getenv("ALSA_CONFIG_PATH")).endsWith("nosound.conf"));
        Phone.startAtMenu("SettingsNoSoundTest", true);
        // The theme probe at the start failed, and sound was turned off in the store.
        RecordStore store = RecordStore.openRecordStore("Settings", false);
        // A first byte of 0 in record 1 is the stored sound flag set to off.
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();

        OptionsScreen screen = SettingsTest.open();
        // On the first page the focus starts on the sound selector, the first item that
        // SettingsTest's page check lists.
        OptionSelector sound = (OptionSelector) screen.currentPage.focused;
        assertEquals("Off", sound.getSelectedItem());
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(AlertBox.class);
        assertEquals(Strings.get(29), Phone.get(Phone.screen(), "text"));
        Phone.press(Phone.SELECT);
        Phone.awaitScreen(OptionsScreen.class);
        // assertSame shows that the alert returns to the same options screen rather than a new
        // one.
        assertSame(screen, Phone.screen());
        assertEquals("Off", sound.getSelectedItem());
        assertFalse(GameController.hasThemePlayer());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        assertFalse(MediaSettings.getInstance().getSettings().soundOn);
    }
}
