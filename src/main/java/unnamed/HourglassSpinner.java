package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Spinner that cycles through four turns of one image on each paint.
 */
public final class HourglassSpinner extends BaseScreen implements Dialog {
	public Image[] frames = new Image[4];
	public int frameIndex = 0;

	public HourglassSpinner() {
		try {
			this.frames[0] = Image.createImage("/images/hourglass.png");
			int width = this.frames[0].getWidth();
			int height = this.frames[0].getHeight();
			// The transforms 6, 3 and 5 are Sprite.TRANS_ROT90, TRANS_ROT180 and TRANS_ROT270,
			// giving quarter turns.
			this.frames[1] = Image.createImage(this.frames[0], 0, 0, width, height, 6);
			this.frames[2] = Image.createImage(this.frames[0], 0, 0, width, height, 3);
			this.frames[3] = Image.createImage(this.frames[0], 0, 0, width, height, 5);
		} catch (IOException e) {
		}
	}

	public final void paintAll(Graphics g) {
		// Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
		g.drawImage(this.frames[this.frameIndex], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
		++this.frameIndex;
		if (this.frameIndex == 4) {
			this.frameIndex = 0;
		}
	}

	public final void paint(Graphics g) {
	}
}
