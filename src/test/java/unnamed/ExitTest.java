package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.velrerix.mguess.MGuessMIDlet;

public class ExitTest {

    @Test
    public void exitEndsTheMidletAndItsThreads() throws Exception {
        Phone.startAtMenu("ExitTest", true);
        Object game = Phone.get(MIDletBridge.getCurrentMIDlet(), "game");
        Thread loop = (Thread) Phone.get(game, "gameThread");
        // The ticker thread is read from the static field instance.
        Thread ticker = (Thread) Phone.get(TickerThread.class, null, "instance");
        // MicroEmulator cancels its event thread on notifyDestroyed without waking a caller of
        // serviceRepaints; with the MIDlet paused the loop is not waiting there when Exit comes.
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.sleep(300);
        Phone.press(Phone.RIGHT_SOFT);
        // Exit leaves the controller in state -99.
        assertEquals(-99, GameController.state);
        // notifyDestroyed hands the emulator back to its launcher.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MGuessMIDlet);
        // Bounded joins, so a thread that never ends fails the assertions instead of hanging the
        // test.
        loop.join(5000);
        ticker.join(5000);
        assertFalse(loop.isAlive());
        assertFalse(ticker.isAlive());
    }
}
