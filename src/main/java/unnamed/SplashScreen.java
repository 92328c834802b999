/*
 * Shows a single splash image. Any key while the controller is in state 62 asks to move to state
 * 10.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {

    private Image splashImage;

    /**
     * The IOException from Image.createImage, raised when the resource cannot be loaded, passes
     * out of the constructor.
     */
    public SplashScreen() throws IOException {
        splashImage = Image.createImage("/images/splashScreen.png");
    }

    public final void paint(Graphics graphics) {
        // The image is placed at the screen's top left corner.
        graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void onPause() {
    }

    public final void handleKey(int key) {
        if (GameController.state == 62) {
            GameController.advanceState((short) 10, (short) 62);
        }
    }
}
