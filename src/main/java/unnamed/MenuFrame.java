/*
 * Panel that paints a fixed octagonal frame with cut corners and stacks its children down a
 * 194-pixel-wide column starting at (24, 51).
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class MenuFrame extends ScreenContainer {
	private static final int[] polyX = {
			22, 24, 218, 220, 220, 218, 24, 22
	};
	
	private static final int[] polyY = {
			49, 47, 47, 49, 274, 276, 276, 274
	};
	
	private int spacing;

	public MenuFrame(String title) {
		setTitle(title);
		spacing = 0;
		x = 24;
		y = 51;
		width = 194;
	}
	
	public final void paint(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawPolygon(polyX, 0, polyY, 0, 8, Theme.outlineColor);
		dg.fillPolygon(polyX, 0, polyY, 0, 8, Theme.fillColor);
		g.setColor(Theme.frameColor);
		g.drawRoundRect(21, 48, 200, 227, 10, 10);
		super.paint(g);
	}

	public final void addChild(Widget w) {
		super.addChild(w);
		int index = children.indexOf(w);
		if (index == -1) {
			return;
		}

		int childY = 0;
		int gap = 2;
		// The first child sits 2 pixels below y, at 53. Each later child starts at the bottom of
		// the previous one plus spacing, which is 0, so if the first child ends up 20 high, the
		// second is placed at 73.
		if (index == 0) {
			childY = this.y;
			gap = 2;
		} else {
			Widget	lastChild = (Widget)children.elementAt(index - 1);
			childY = lastChild.top + lastChild.height;
			gap = spacing;
		}
		
		w.setBounds(x, childY + gap, width, 0);
	}
}
