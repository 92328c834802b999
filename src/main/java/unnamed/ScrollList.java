/*
 * Selection list that lays out a window of rows, moves the highlight up and down over enabled
 * items with wraparound, and keeps the scroll bar and an optional listener in step. setBounds must
 * run before setItems, which sizes the window from height and padding. onKeyPress, scrollToIndex
 * and focus then shift firstVisible and call layoutItems to place the rows shown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical list showing a window of visibleCount items starting at firstVisible; only items marked
 * enabled can receive focus.
 */
public final class ScrollList extends Widget {
	private Vector items;
	private MarqueeItem selectedItem;
	private SelectionListener	listener;
	
	public int itemCount;

	/**
	 * First and last shown indices, both inclusive; layoutItems sets lastVisible to firstVisible +
	 * visibleCount - 1.
	 */
	private int firstVisible;
	private int lastVisible;
	private int	visibleCount;
	private int maxVisible;
	private int padding;

	/**
	 * Wraps past either end; nothing here sets it to false.
	 */
	private boolean	wrap = true;
	private ScrollBar scrollBar;
	
	public ScrollList() {
		items = new Vector();
		scrollBar = new ScrollBar();
	}
	
	/**
	 * Icon and flag arrays that are not null must be at least as long as titles. The first item is
	 * selected even if it is disabled.
	 */
	public final synchronized void setItems(String[] titles, Image[] icons, boolean[] checkedFlags) {
		itemCount = titles.length;
		items.removeAllElements();
		for(int i = 0; i < itemCount; i++) {
			Image icon = null;
			if(icons != null) { icon = icons[i]; }
			
			boolean checked = false; 
			if(checkedFlags != null) { checked = checkedFlags[i]; }
			
			items.addElement(new MarqueeItem(i, titles[i], icon, checked));
		}
		
		firstVisible = 0;
		// Rows that fit: with height 225 and padding 10, an item height of 20 gives 225 / 30 = 7.
		maxVisible = height / (MarqueeItem.getItemHeight() + padding);
		visibleCount = (itemCount > maxVisible) ? maxVisible : itemCount;
		
		layoutItems();
		if(itemCount > 0) {
			selectedItem = (MarqueeItem)items.elementAt(0);
			selectedItem.startScroll();
		}
		
		scrollBar.setRange(itemCount, visibleCount);
	}

	public final void setBounds(int x, int y, int width, int height, int padding) {
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	public final synchronized void paintWidget(Graphics g) {
		// The scroll bar is drawn before the clip narrows to the list's bounds, and the old clip
		// is restored afterwards so later painting is unaffected.
		scrollBar.paintScrollBar(g);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(left, top, width, height);

		for(int index = firstVisible; index <= lastVisible; index++) {
			MarqueeItem item = (MarqueeItem)items.elementAt(index);
			item.paint(g);
		}
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Returns true for keys -1 and -2 even when no other item can take the selection, so those
	 * keys are always consumed here.
	 */
	public final boolean onKeyPress(int code) {
		boolean gotSelection = false;
		MarqueeItem match = null;

		switch(code) {
			// Key code -1 moves up; the window scrolls up to the new item, or jumps to the end when
			// the move wrapped to the bottom.
			case -1: {
				match = findPrevSelectable();
				gotSelection = true;
				
				if(match != null) {
					int index = match.index;
					if(index < firstVisible) {
						firstVisible = index;
					} else if(index >= firstVisible + visibleCount) {
						// Example after wrapping from the top: with 5 visible rows and a last
						// index of 9, firstVisible becomes 9 - 5 + 1 = 5.
						firstVisible = index - visibleCount + 1;
					}
					
					layoutItems();
				}

				break;
			}
			
			// Key code -2 moves down; the window scrolls down to the new item, or jumps back to the
			// start when the move wrapped to the top.
			case -2: {
				match = findNextSelectable();
				gotSelection = true;
				 
				if(match != null) {
					int index = match.index;
					if(index >= firstVisible + visibleCount) {
						// Example: with 5 visible rows starting at 0, moving to index 5 gives
						// firstVisible 5 - 5 + 1 = 1.
						firstVisible = index - visibleCount + 1;
					} else if(index < firstVisible) {
						firstVisible = index;
					}
					
					layoutItems();
				}

				break;
			}
		}

		if(gotSelection && match != null) {
			int index = match.index;
			// selectedItem is not null here, because a match is only found when something was
			// selected.
			selectedItem.stopScroll();
			selectedItem = match;
			selectedItem.startScroll();
			scrollBar.setIndex(index);

			if(listener != null) {
				listener.onSelect(selectedItem.index);
			}
		}

		return gotSelection;
	}

	public final boolean onKeyRelease(int code) {
		// The canvas passes a held key's repeats here, so each repeat moves the selection again,
		// exactly as a press does.
		return onKeyPress(code);
	}

	/**
	 * A null listener is rejected at once, rather than failing later on a select.
	 */
	public final void setListener(SelectionListener listener) {
		if(listener == null) {
			throw new NullPointerException();
		}

		this.listener = listener;
	}

	private synchronized void layoutItems() {
		int itemHeight = MarqueeItem.getItemHeight();
		// Each row's top is top + padding + (itemHeight + padding) times its offset in the window,
		// so with top 84, padding 10 and item height 20, rows start at 94, 124 and 154. With no
		// items, lastVisible is -1 and nothing is placed.
		lastVisible = firstVisible + visibleCount - 1;
		for(int index = firstVisible; index <= lastVisible; index++) {
			int startY = top + padding + (itemHeight + padding) * (index - firstVisible);
			MarqueeItem item = (MarqueeItem)items.elementAt(index);
			item.setBounds(left, startY, width, itemHeight);
		}
	}

	public final void setItemMarked(int index, boolean checked) {
		checkIndex(index);
		MarqueeItem item = (MarqueeItem)items.elementAt(index);
        item.checked = checked;
	}
	
	public final void setItemEnabled(int index, boolean enabled) {
		checkIndex(index);
		MarqueeItem item = (MarqueeItem)items.elementAt(index);
        item.setEnabled(enabled);
	}
	
	public final void focus() {
		if(selectedItem != null) {
			selectedItem.startScroll();
		}
		focused = true;
		// Resets the window to the top, or as near to it as still shows the selected item.
		firstVisible = getSelectedIndex() - visibleCount + 1;
		if(firstVisible < 0) firstVisible = 0;
		layoutItems();
	}

    public final void unfocus() {
		focused = false;
	}
    
	/**
	 * Moves the highlight without changing the window, the scroll bar or the listener.
	 */
	public final void selectIndex(int index) {
		checkIndex(index);

		if(selectedItem != null) {
			selectedItem.stopScroll();
		}

		selectedItem = (MarqueeItem)items.elementAt(index);
		selectedItem.startScroll();
	}
	
	public final void scrollToIndex(int index) {
		// Indices past the end are ignored; a negative one reaches checkIndex and throws.
		if(index >= items.size()) return;
		
		selectIndex(index);
		
		// The same window rule as focus: the selected row ends up at the bottom of the window, or
		// the window starts at 0.
		firstVisible = getSelectedIndex() - visibleCount + 1;
		if(firstVisible < 0) firstVisible = 0;
		layoutItems();
		
		selectedItem.startScroll();
		scrollBar.setIndex(getSelectedIndex());
	
		if(listener != null) {
			listener.onSelect(selectedItem.index);
		}
	}
	
	public final String getSelectedLabel() {
		String label = null;
		if(selectedItem != null) {
			label = selectedItem.text;
		}
		
		return label;
	}
	
	/**
	 * Returns 0 when nothing is selected, the same as for the first item.
	 */
	public final int getSelectedIndex() {
		int index = 0;
		
		if(selectedItem != null) {
			index = selectedItem.index;
		}
		
		return index;
	}
	
	public final String getLabel(int atIndex) {
		String toReturn = null;
		MarqueeItem item = null;
		// There is no checkIndex here, so an out-of-range index makes Vector.elementAt throw
		// ArrayIndexOutOfBoundsException.
		if((item = (MarqueeItem)items.elementAt(atIndex)) != null) {
			toReturn = item.text;
		}
		
		return toReturn;
	}
	
	/**
	 * Scans forward from the selection for an enabled item, then from 0 up to the selection.
	 * Example: with 4 items, selection 2, item 3 disabled and item 0 enabled, i runs 3, 4, then 0,
	 * giving item 0. Returns null when no other item is enabled.
	 */
	private MarqueeItem findNextSelectable() {
		if(selectedItem == null) {
			return null;
		}

		MarqueeItem match = null;
		int	start = selectedItem.index;
		int	i = start + 1;
		
		while(i < itemCount && !((MarqueeItem)items.elementAt(i)).enabled)
			i++;

		if(i == itemCount && wrap) {
			i = 0;
			while(i < start && !((MarqueeItem)items.elementAt(i)).enabled)
				i++;
		}
		
		if(i != start) {
			match = (MarqueeItem)items.elementAt(i);
		}

		return match;
	}

	/**
	 * The mirror of findNextSelectable: it scans down, then from the last item back toward the
	 * selection.
	 */
	private MarqueeItem findPrevSelectable() {
		if(selectedItem == null) {
			return null;
		}

		MarqueeItem match = null;
		int	start = selectedItem.index;
		int	i = start - 1;
		
		while(i >= 0 && !((MarqueeItem)items.elementAt(i)).enabled)
			i--;
			
		if(i == -1 && wrap) {
			i = itemCount - 1;
			while(i > start && !((MarqueeItem)items.elementAt(i)).enabled)
				i--;
		}

		if(i != start) {
			match = (MarqueeItem)items.elementAt(i);
		}

		return match;
	}

	/**
	 * An empty list throws IllegalStateException before any range check.
	 */
	private void checkIndex(int index) {
		if(itemCount == 0) {
			throw new IllegalStateException();
		}
		
		if(index < 0 || index >= itemCount) {
			throw new IndexOutOfBoundsException();
		}
	}
	
	public final void setItem(int index, String label, Image icon) {
		checkIndex(index);
		MarqueeItem item = null;
		if((item = (MarqueeItem)items.elementAt(index)) != null) {
			item.setText(label, icon);
		}
	}
}
