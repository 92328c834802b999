/*
 * Draws a check box row: an icon picked from two shared images by the checked flag, a label beside
 * it and, when focused, a rounded highlight. The icons load once for the class in the static
 * block, and an IOException leaves them null. layout must run before paintWidget, because it
 * computes every position that painting uses and sets the row height from the font.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends Widget {
	private static final Font font = GameCanvas.smallBoldFont;
	private static Image checkedIcon;
	private static Image uncheckedIcon;
	/**
	 * Set only by setChecked. The constructor calls it, so this holds the matching icon from the
	 * start, which is null if loading failed.
	 */
	private Image currentIcon;
	private int iconX;
	private int iconY;
	private int iconAnchor;
	public boolean checked;
	private int rectX;
	private int rectY;
	private int rectWidth;
	private int rectHeight;
	private MarqueeLabel label;

	static {
		try {
			checkedIcon = Image.createImage("/images/checked.png");
			uncheckedIcon = Image.createImage("/images/unchecked.png");
		} catch (IOException e) {
		}

	}

	public CheckBoxItem(String text) {
		if (text == null) {
			throw new NullPointerException();
		} else {
			this.label = new MarqueeLabel(null, text);
			this.label.padding = 0;
			this.label.setFont(font);
			this.label.textColor = 0;
			// Goes through setChecked rather than the field alone so that currentIcon is set as
			// well.
			this.setChecked(false);
		}
	}

	public final void layout() {
		this.rectWidth = this.width;
		int anchor;
		// In the mirrored layout (isMirrored) the highlight and icon move to the right edge.
		// Otherwise they sit on the left.
		if (GameCanvas.isMirrored()) {

			this.rectX = this.left + this.width - (8 + this.rectWidth);
			this.iconX = this.left + this.width - 16;
			anchor = Graphics.VCENTER | Graphics.RIGHT;
		} else {
			this.rectX = this.left + 8;
			this.iconX = this.left + 16;
			anchor = Graphics.VCENTER | Graphics.LEFT;
		}

		this.iconAnchor = anchor;
		this.rectY = this.top;
		// The row is the font height plus 8. For example, a 14-pixel font gives a 22-pixel row,
		// and iconY below lands 11 pixels under the top.
		this.rectHeight = font.getHeight() + 8;
		int labelX = this.left + 38;
		if (GameCanvas.isMirrored()) {
			labelX = this.left + 3;
		}

		int labelY = this.rectY + 2;
		// The label keeps 38 pixels on the icon side and 3 on the other in both orientations, and
		// only its x moves when mirrored.
		int labelWidth = this.width - 38 - 3;
		int labelHeight = font.getHeight();
		this.label.setBounds(labelX, labelY, labelWidth, labelHeight);
		this.iconY = this.rectY + this.rectHeight / 2;
		this.height = this.rectHeight;
	}

	public final void paintWidget(Graphics g) {
		if (super.focused) {
			g.setColor(Theme.focusFill);
			g.fillRoundRect(this.rectX, this.rectY, this.rectWidth, this.rectHeight, 10, 10);
			g.setColor(Theme.borderColor);
			g.drawRoundRect(this.rectX, this.rectY, this.rectWidth, this.rectHeight, 10, 10);
		}

		g.drawImage(this.currentIcon, this.iconX, this.iconY, this.iconAnchor);
		this.label.paintWidget(g);
	}

	public final void setChecked(boolean value) {
		this.checked = value;
		Image icon;
		if (this.checked) {
			icon = checkedIcon;
		} else {
			icon = uncheckedIcon;
		}

		this.currentIcon = icon;
	}

	public final void toggle() {
		this.checked = !this.checked;
		// The flag is flipped first, then passed through setChecked so the icon follows it.
		this.setChecked(this.checked);
	}
}
