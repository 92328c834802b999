package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {

    private Image splashImage;

    public SplashScreen() throws IOException {
        splashImage = Image.createImage("/images/splashScreen.png");
    }

    public final void paint(Graphics graphics) {
        // Anchor 20 is TOP|LEFT, so the image is placed at the screen's top left corner.
        graphics.drawImage(splashImage, 0, 0, 20);
    }

    public final void onPause() {
    }

    public final void handleKey(int key) {
        // Any key advances from state 62 to 10; keys in other states are ignored.
        if (GameController.state == 62) {
            GameController.advanceState((short) 10, (short) 62);
        }
    }
}
