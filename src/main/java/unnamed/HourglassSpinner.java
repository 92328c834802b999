/*
 * Shows a loading animation at the screen centre from one image and three copies turned by quarter
 * turns. Each paintAll call draws one frame and moves to the next. If the image fails to load, the
 * frames stay null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HourglassSpinner extends BaseScreen implements Dialog {
	public Image[] frames = new Image[4];
	public int frameIndex = 0;

	public HourglassSpinner() {
		try {
			this.frames[0] = Image.createImage("/images/hourglass.png");
			int width = this.frames[0].getWidth();
			int height = this.frames[0].getHeight();
			// Quarter turns.
			this.frames[1] = Image.createImage(this.frames[0], 0, 0, width, height, Sprite.TRANS_ROT270);
			this.frames[2] = Image.createImage(this.frames[0], 0, 0, width, height, Sprite.TRANS_ROT180);
			this.frames[3] = Image.createImage(this.frames[0], 0, 0, width, height, Sprite.TRANS_ROT90);
		} catch (IOException e) {
		}
	}

	public final void paintAll(Graphics g) {
		// Centres the image on the screen.
		g.drawImage(this.frames[this.frameIndex], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		++this.frameIndex;
		// The index steps 0, 1, 2, 3 and back to 0, one frame per paint.
		if (this.frameIndex == 4) {
			this.frameIndex = 0;
		}
	}

	public final void paint(Graphics g) {
	}
}
