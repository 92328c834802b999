/*
 * Places pages into a fixed content rectangle in the order added and splits the 203-pixel tab
 * strip equally among them. The selected tab is drawn filled with the content color so that it
 * merges into the content area, while the others sit lower in the glow color with a border beneath
 * them. The first page added becomes current. addPage, selectPage and handleKey always change
 * currentIndex and currentPage together, and page switches call the page's onShow and then
 * onPageChanged.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Hosts TabPage pages behind a row of equal-width tabs drawn above a rounded content area;
 * left and right keys cycle pages, other keys go to the current page.
 */
public class TabCarousel extends BaseScreen {
	/**
	 * Tab polygon corner heights: the selected tab spans y 60 to 90, overlapping the content top
	 * at 88 so no border shows under it. Unselected tabs use the shadow set, 3 pixels lower.
	 */
	private static final int[] selectionYs = { 60, 60, 90, 90 };
	private static final int[] selectionShadowYs = { 63, 63, 93, 93 };
	private static final int TAB_Y = 59;

	private static final int AREA_TOP = 88;
	private static final int AREA_HEIGHT = 193;
	private static final int AREA_LEFT = 18;
	private static final int AREA_WIDTH = 203;
	private static final int AREA_INSET = 2;
	private static final int TAB_HEIGHT = 30;

	private static final int CONTENT_Y = AREA_TOP + 1;

	private int tabWidth;
	private Vector tabs;

	private Vector pages = new Vector();

	private int pageCount;
	public TabPage currentPage;
	public int currentIndex; 
	
	private static int[] polygonXs;
	private static int[] polygonYs;

	static {
		// Fills x 20 to 221 (20 + 203 - 2) and y 87 to 276 as the content background.
		polygonXs = new int[4];
		polygonXs[0] = 20;
		polygonXs[1] = polygonXs[0] + AREA_WIDTH - AREA_INSET;
		polygonXs[2] = polygonXs[1];
		polygonXs[3] = polygonXs[0];

		polygonYs = new int[4];
		polygonYs[0] = CONTENT_Y - AREA_INSET;
		polygonYs[1] = polygonYs[0];
		polygonYs[2] = 276;
		polygonYs[3] = polygonYs[2];
	}

	public TabCarousel() {
		tabs = new Vector();
	}

	public final void addPage(TabPage screen) {
		// Every page gets the same bounds. tabWidth is recomputed by integer division; for
		// example, 3 pages give 67, and the 2 spare pixels are covered by paint's closing top
		// line.
		if (screen == null) {
			throw new NullPointerException();
		}

		screen.setBounds(AREA_LEFT, 85, AREA_WIDTH, AREA_HEIGHT);
		pages.addElement(screen);

		if (pageCount == 0) {
			currentIndex = 0;
			currentPage = screen;
		}
		pageCount++;

		tabWidth = AREA_WIDTH / pageCount;

		MarqueeLabel label;
		(label = new MarqueeLabel(null, screen.menuTitle)).padding = 2;
		tabs.addElement(label);

		layoutTabs();
		screen.layoutAllItems();
	}

	private void layoutTabs() {
		// Each label sits at x = 18 + tabWidth * i + 2 with width tabWidth - 4; for example, tab 1
		// of 3 is at x 87 with width 63.
		int i = 0;
		if (i < pageCount) {
			do {
				((MarqueeLabel) tabs.elementAt(i)).setBounds(AREA_LEFT + tabWidth * i + 2
						* AREA_INSET - AREA_INSET, 66,
						tabWidth - 2 * AREA_INSET, Theme.smallBoldFont.getHeight());
			} while (++i < pageCount);

		}
	}

	public final void selectPage(TabPage screen) {
		if (screen == null) {
			throw new IllegalArgumentException();
		}
		// Pages are compared by identity, so a page never added leaves the selection unchanged.
		// onShow runs only while visible.
		int lastIndex = pageCount - 1;
		if (0 <= lastIndex) {
			int i = 0;

			do {
				TabPage page;

				if ((page = (TabPage) pages.elementAt(i)) == screen) {
					currentIndex = i;
					currentPage = page;
					if (visible) {
						currentPage.onShow();
					}
				}
			} while (++i <= lastIndex);

		}
	}

	public void paint(Graphics g) {
		// The incoming clip is restored after each tab, so labels and the closing lines draw with
		// it. Page painting is then clipped to the content area.
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipWidth = g.getClipWidth();
		int savedClipHeight = g.getClipHeight();
		g.clipRect(16, 89, 207, 201);
		DirectGraphics directGraphics;
		(directGraphics = DirectUtils.getDirectGraphics(g)).fillPolygon(polygonXs, 0, polygonYs, 0, 4, Theme.fillColor);

		g.setColor(Theme.frameColor);
		
		g.drawRoundRect(AREA_LEFT, 85, AREA_WIDTH, AREA_HEIGHT, 10, 10);
		g.drawRoundRect(17, 84, 205, 195, 10, 10);

		// With no pages, only the frame is drawn.
		if (pageCount == 0) {
			g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
			return;
		}
		
		int tabX = 0;
		for (int i = 0; i < pageCount; i++) {
			g.setColor(Theme.frameColor);
			tabX = AREA_LEFT + i * tabWidth;
			
			int[] tabXs = { tabX, tabX + tabWidth, tabX + tabWidth, tabX };
			
			if (i == currentIndex) {
				g.setClip(tabX - 2, TAB_Y, tabWidth + 2 + AREA_INSET,
						TAB_HEIGHT);
				directGraphics.fillPolygon(tabXs, 0, selectionYs, 0, 4, Theme.fillColor);
				g.drawRoundRect(AREA_LEFT + tabWidth * i - 1, TAB_Y + 1, tabWidth, TAB_HEIGHT, 10, 10);
				g.drawRoundRect(AREA_LEFT + tabWidth * i, TAB_Y + AREA_INSET, tabWidth - AREA_INSET, TAB_HEIGHT, 10, 10);
			} else {
				g.setClip(tabX - 2, TAB_Y, tabWidth + 2 + AREA_INSET, TAB_HEIGHT);
				directGraphics.fillPolygon(tabXs, 0, selectionShadowYs, 0, 4, Theme.glowColor);
				
				if (i != 0) {
					g.drawRoundRect(AREA_LEFT + tabWidth * i - 5 * AREA_INSET, TAB_Y + 2 * AREA_INSET, tabWidth + 5 * AREA_INSET, TAB_HEIGHT, 10, 10);
					g.drawRoundRect(AREA_LEFT + tabWidth * i - 5 * AREA_INSET, TAB_Y + 5, tabWidth + 5 * AREA_INSET, TAB_HEIGHT, 10, 10);
				} else {
					g.drawRoundRect(AREA_LEFT + tabWidth * i - 1, TAB_Y + 2 * AREA_INSET, tabWidth + 5 * AREA_INSET, TAB_HEIGHT, 10, 10);
					g.drawRoundRect(AREA_LEFT + tabWidth * i, TAB_Y + 5, tabWidth + 5 * AREA_INSET, TAB_HEIGHT, 10, 10);
				}
				// Unselected tabs draw the content top border beneath them; the selected tab
				// leaves it open.
				g.drawLine(tabX - 1, CONTENT_Y, tabX + tabWidth + 2, CONTENT_Y);
				
				g.drawLine(tabX, AREA_TOP, tabX + tabWidth, AREA_TOP);
				
				g.drawLine(tabX - 1, AREA_TOP - 1, tabX + tabWidth + 1, AREA_TOP - 1);
			}
			
			g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
			MarqueeLabel label = (MarqueeLabel) tabs.elementAt(i);
			label.paintWidget(g);
		}

		// continue the top border from the last tab to the right edge
		int endX = tabX + tabWidth;
		g.setColor(Theme.frameColor);
		g.drawLine(endX, AREA_TOP, AREA_LEFT + AREA_WIDTH, AREA_TOP);
		g.drawLine(endX, AREA_TOP - 1, AREA_LEFT + AREA_WIDTH, AREA_TOP - 1);

		g.setClip(16, 89, 205, AREA_HEIGHT);
		
		if (currentPage != null) {
			currentPage.paint(g);
		}		

		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	public void handleKey(int keyCode) {
		boolean switched = false;
		// With no pages there is nothing to switch to or pass keys to.
		if (pageCount == 0) {
			return;
		}
		switch (keyCode) {
		case -4: // right
			// Wraps from the last page to the first.
			currentIndex = (currentIndex + 1) % pageCount;
			switched = true;
			break;
		case -3: // left
			// For example, with 3 pages, pressing left on page 0 goes to page 2.
			currentIndex = currentIndex == 0 ? pageCount - 1 : currentIndex - 1;
			switched = true;
		}

		if (switched) {
			// The page's onShow runs before the onPageChanged hook.
			currentPage = (TabPage) pages.elementAt(currentIndex);
			currentPage.onShow();
			this.onPageChanged(currentIndex);
		} 
			
		if (!switched && currentPage != null) {
			currentPage.handleKey(keyCode);
		}

	}

	/**
	 * The canvas passes a held key's repeats here; they are handled like presses, so a held left
	 * or right key keeps switching pages.
	 */
	public final void handleRelease(int keyCode) {
		handleKey(keyCode);
	}

	public void onShow() {
		// The current page is also told it is shown, since the carousel draws it directly.
		super.onShow();
		if (currentPage != null) {
			currentPage.onShow();
		}
	}

	public void onPageChanged(int index) {
		// called after the selected page changed; subclasses override it
	}
}
