/*
 * A vertical list page where key -2 moves focus to the next child and -1 to the previous. Each
 * child is stacked under the one before it, at the page's x and width.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TabPage extends ScreenContainer {
	private TabCarousel focusedItem;
	public String menuTitle;
	public int itemSpacing;

	public TabPage(String title, Image icon) {
		this.menuTitle = title;
	}

	public void handleKey(int keyCode) {
		super.handleKey(keyCode);
		Widget target = null;
		switch (keyCode) {
		case -2:
			target = this.focusNext();
			break;
		case -1:
			target = this.focusPrevious();
			break;
		}

		// Focus changes only when a different child was found.
		if (target != null && target != this.focused) {
			this.focusChild(target);
		}

	}

	public final void handleRelease(int keyCode) {
		this.handleKey(keyCode);
	}

	public final void addChild(Widget child) {
		super.addChild(child);
		if (this.focusedItem != null) {
			this.layoutItem(child);
		}

	}

	// Places the item right below its predecessor, or at the top with a margin of 5.
	private void layoutItem(Widget item) {
		int index;
		if ((index = this.children.indexOf(item)) == -1) {
			return;
		}
		int itemY = 0;
		int gap = 0;
		if (index == 0) {
			itemY = this.y;
			gap = 5;
		} else {
			// For example, a previous item at top 40 with height 20 and itemSpacing 4 puts this
			// one at 64.
			itemY = ((Widget) this.children.elementAt(index - 1)).top + ((Widget) this.children.elementAt(index - 1)).height;
			gap = this.itemSpacing;
		}

		item.setBounds(super.x, itemY + gap, this.width, 0);
	}

	public final void layoutAllItems() {
		for (int i = 0; i < this.childCount; ++i) {
			this.layoutItem((Widget) this.children.elementAt(i));
		}

	}
}
