/*
 * A message box drawn just above the bottom of the screen, with an icon chosen by its type,
 * word-wrapped text and a command bar. The static block loads the icons once and builds the
 * hourglass animation, and it derives the box layout from the screen size and font. setText wraps
 * the text and grows the box to fit it. setType picks the icon and a default timeout. paintAll
 * checks the elapsed time since onShow before drawing and, once the timeout passes, switches the
 * display to the background screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AlertBox extends BaseScreen implements Dialog {
	public static final byte TYPE_CONFIRMATION = 1;
	public static final byte TYPE_ERROR = 2;
	public static final byte TYPE_INFO = 3;
	public static final byte TYPE_CORRECT = 4;
	public static final byte TYPE_WAITING = 5;
	public static final byte TYPE_WRONG = 6;

	private static Image errorIcon;
	private static Image infoIcon;
	private static Image confirmIcon;
	private static Image correctIcon;
	private static Image wrongIcon;

	/**
	 * Frame 0 is loaded from a file, and frames 1 to 3 are that image rotated by 270, 180 and 90
	 * degrees, so stepping through the indexes turns the glass.
	 */
	private static Image[] hourglassFrames = new Image[4];

	private static final int bottomY;
	private static final int boxWidth;
	private static final int baseHeight;
	private static final int lineHeight;
	private static final int iconWidth;
	private static int textAnchor;

	/**
	 * textLeft and iconX are set only when non-blank text is wrapped, so they stay at their
	 * earlier values, or 0, until then.
	 */
	private int textLeft;
	private int iconX;
	private long startTime;
	private String text;
	private Image icon;
	private int timeoutMillis;
	private int lineCount;
	private byte type;
	private Screen backgroundScreen;
	private Vector lines; // contains strings
	private int boxHeight;
	public int fillColor;
	private int frameIndex;

	static {
		try {
			infoIcon = Image.createImage("/images/alertInfo.png");
			errorIcon = Image.createImage("/images/alertError.png");
			confirmIcon = Image.createImage("/images/alertConfirm.png");
			correctIcon = Image.createImage("/images/alertCorrect.png");
			wrongIcon = Image.createImage("/images/alertWrong.png");

			hourglassFrames[0] = Image
					.createImage("/images/hourglass.png");
			int width = hourglassFrames[0].getWidth();
			int height = hourglassFrames[0].getHeight();
			hourglassFrames[1] = Image.createImage(
					hourglassFrames[0], 0, 0, width, height, 0
							| Sprite.TRANS_ROT270);
			hourglassFrames[2] = Image.createImage(
					hourglassFrames[0], 0, 0, width, height, 0
							| Sprite.TRANS_ROT180);
			hourglassFrames[3] = Image.createImage(
					hourglassFrames[0], 0, 0, width, height, 0
							| Sprite.TRANS_ROT90);
		} catch (IOException e) {
		}

		bottomY = GameCanvas.screenHeight - 30;
		boxWidth = GameCanvas.screenWidth - 8;
		// For example, a 24-pixel icon gives a base height of 24 + 8 + 4 + 20 = 56. This line and
		// the iconWidth line need infoIcon and correctIcon to have loaded; if an icon fails to
		// load, the swallowed IOException leaves it null and these lines throw.
		baseHeight = infoIcon.getHeight() + 8 + 4 + 20;
		lineHeight = Theme.smallBoldFont.getHeight();
		iconWidth = correctIcon.getWidth();
		// In the mirrored layout, text is right-anchored and the icon sits at the left. Otherwise the two
		// are mirrored.
		if (GameCanvas.isMirrored()) {
			textAnchor = Graphics.RIGHT | Graphics.TOP;
		} else {
			textAnchor = Graphics.LEFT | Graphics.TOP;
		}
	}

	public AlertBox(String text) {
		this(null, text, AlertBox.TYPE_INFO);
	}

	public AlertBox(String title, String text, byte type) {
		super();
		this.type = type;
		// The icon is set before wrapText runs because wrapText narrows the text width only when
		// an icon is present.
		updateIcon();
		if (text == null) {
			text = "";
		}

		this.wrapText(text);
		applyTimeoutForType();
		fillColor = Theme.alertDefaultColor;
	}

	public final void setText(String text) {
		if (text == null) {
			throw new NullPointerException();
		}

		wrapText(text);
	}

	public final void setTitleAndText(String text, String title) {
		if (text == null || title == null) {
			throw new NullPointerException();
		}
		wrapTitleAndText(text, title);
	}

	public final void setType(byte type) {
		// Only the six type constants, 1 to 6, are accepted.
		if (type < TYPE_CONFIRMATION || type > TYPE_WRONG) {
			throw new IllegalArgumentException();
		}

		fillColor = Theme.alertDefaultColor;
		this.type = type;
		// The current text is not rewrapped here, so the width kept free for the icon still
		// matches the icon in place at the last wrap; callers change the type and then set the
		// text.
		updateIcon();
		applyTimeoutForType();
	}

	public final void setTimeout(int timeout) {
		// The type is checked as it stands now, so a confirmation alert cannot be given a custom
		// timeout.
		if (type == TYPE_CONFIRMATION) {
			throw new IllegalStateException();
		}
		timeoutMillis = timeout;
	}

	public final void setBackgroundScreen(Screen screen) {
		if (screen != null) {
			this.backgroundScreen = screen;
		}
	}

	private void applyTimeoutForType() {
		switch (type) {
		default:
			break;

		case TYPE_CONFIRMATION:
		case TYPE_ERROR:
		case TYPE_WAITING:
		case TYPE_WRONG:
			// A value of 7 is the keep-open value that checkTimeout tests for, not a duration.
			timeoutMillis = 7;
			break;

		case TYPE_INFO:
		case TYPE_CORRECT:
			timeoutMillis = 2000;
			break;
		}
	}

	private synchronized void wrapText(String text) {
		boxHeight = AlertBox.baseHeight;
		this.text = text;
		// Blank text leaves lineCount at 0 and the box at its base height; the old lines vector is
		// kept but never drawn.
		if (text.trim().length() == 0) {
			lineCount = 0;
			return;
		}

		// The box is narrowed by 4 and 8 pixels of margin, plus the icon width and 10 pixels when
		// there is an icon. For example, a 240-pixel screen gives boxWidth 232 and innerWidth 220,
		// or 186 with a 24-pixel icon.
		int innerWidth = AlertBox.boxWidth - 4 - 8;
		if (icon != null) {
			innerWidth -= AlertBox.iconWidth + 10;
		}

		lines = TextWrapper.wrapText(this.text, innerWidth,
				Theme.smallBoldFont,false);
		lineCount = lines.size();
		int fullHeight;
		if (GameCanvas.isMirrored()) {
			// In the mirrored layout, the text's right edge sits just inside the box's right
			// border and the icon is 11 pixels from the left. Otherwise the text starts 10 pixels
			// in and the icon is placed against the right border.
			textLeft = 4 + AlertBox.boxWidth - 2 - 4;
			iconX = 10 + 1;
		} else {
			textLeft = 4 + 6;
			iconX = 4 + AlertBox.boxWidth - 2 - 5
					- AlertBox.iconWidth;
		}
		// The box grows only when the text is taller than the base inner area. For example, 5
		// lines at 15 pixels each is 75 pixels, which gives a box 87 pixels high; text over 138
		// pixels caps the box at 150, and the clip in paintAll cuts off the rest.
		if ((fullHeight = lineCount * lineHeight) > this.boxHeight - 8 - 4) {
			this.boxHeight = (fullHeight > 138) ? 150 : (fullHeight
					+ 8 + 4);
		}
	}

	
	/**
	 * Works like wrapText, except that it returns early only when both strings are blank;
	 * TextWrapper.wrapTexts produces a single list of lines from both strings.
	 */
	private synchronized void wrapTitleAndText(String text, String title) {
		boxHeight = AlertBox.baseHeight;
		this.text = text;
		if (text.trim().length() == 0 && title.trim().length() == 0) {
			lineCount = 0;
			return;
		}

		int innerWidth = AlertBox.boxWidth - 4 - 8;
		if (icon != null) {
			innerWidth -= AlertBox.iconWidth + 10;
		}

		lines = TextWrapper.wrapTexts(text, title, innerWidth, Theme.smallBoldFont);
		lineCount = lines.size();
		int fullHeight;
		if (GameCanvas.isMirrored()) {
			textLeft = 4 + AlertBox.boxWidth - 2 - 4;
			iconX = 10 + 1;
		} else {
			textLeft = 4 + 6;
			iconX = 4 + AlertBox.boxWidth - 2 - 5
					- AlertBox.iconWidth;
		}
		if ((fullHeight = lineCount * lineHeight) > this.boxHeight - 8 - 4) {
			this.boxHeight = (fullHeight > 138) ? 150 : (fullHeight
					+ 8 + 4);
		}
	}	
	
	private synchronized void updateIcon() {
		switch (type) {
		// An unknown type leaves the previous icon in place.
		default:
			return;
		case TYPE_CONFIRMATION:
			icon = confirmIcon;
			break;
		case TYPE_ERROR:
			icon = errorIcon;
			break;
		case TYPE_INFO:
			icon = infoIcon;
			break;
		case TYPE_CORRECT:
			icon = correctIcon;
			break;
		case TYPE_WAITING:
			icon = hourglassFrames[0];
			break;
		case TYPE_WRONG:
			icon = wrongIcon;
			break;
		}
	}

	public final synchronized void paintAll(Graphics graphics) {
		// Checked before drawing, so an expired alert hands the display to the background screen
		// on the same paint.
		checkTimeout();
		graphics.setColor(Theme.alertFrameColor);
		// The box is anchored 30 pixels above the screen bottom and grows upward as boxHeight
		// increases.
		int top = bottomY - boxHeight;
		graphics.fillRoundRect(4, top, boxWidth, boxHeight, 5, 5);
		graphics.setColor(fillColor);
		graphics.fillRoundRect(4 + 2, top + 2, boxWidth - 4, boxHeight - 4, 5, 5);
		// The caller's clip is saved so that it can be restored before the command bar paints;
		// otherwise the bar would be clipped to the box's inner area.
		int clipOriginalX = graphics.getClipX();
		int clipOriginalY = graphics.getClipY();
		int clipOriginalW = graphics.getClipWidth();
		int clipOriginalH = graphics.getClipHeight();
		graphics.setClip(4, top + 4 + 2, boxWidth, boxHeight - 8 - 4);
		graphics.setColor(Theme.textColor);
		graphics.setFont(Theme.smallBoldFont);

		int y = 0;

		for (int i = 0; i < lineCount; i++) {
			graphics.drawString((String) lines.elementAt(i), textLeft,
					top + 4 + 2 + y, textAnchor);
			y += lineHeight;
		}

		if (icon != null) {
			if (type == AlertBox.TYPE_WAITING) {
				// The frame advances once per paint rather than by time, so the spin speed follows
				// the repaint rate.
				frameIndex++;
				if (frameIndex == 4) {
					frameIndex = 0;
				}

				icon = hourglassFrames[frameIndex];
			}

			graphics.drawImage(icon, iconX, top + boxHeight / 2,
					Graphics.LEFT | Graphics.VCENTER);
		}

		graphics.setClip(clipOriginalX, clipOriginalY, clipOriginalW,
				clipOriginalH);
		commandBar.paint(graphics);

	}

	// a timeout of 7 keeps the alert open
	private void checkTimeout() {
		if (timeoutMillis == 7) {
			return;
		}
		if (elapsedMillis() > timeoutMillis) {
			// If no background screen was ever set, this passes null.
			GameCanvas.setScreen(backgroundScreen);
		}
	}

	/**
	 * Left empty because all drawing is done in paintAll.
	 */
	public final void paint(Graphics graphics) {
	}

	public final void onShow() {
		super.onShow();
		// The timeout is measured from this moment, so it counts from each time the alert is
		// shown.
		startTime = System.currentTimeMillis();
	}

	private long elapsedMillis() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Pausing the alert passes the pause on to the screen behind it, when one is set.
	 */
	public final void onPause() {
		if (backgroundScreen != null) {
			backgroundScreen.onPause();
		}
	}
}
