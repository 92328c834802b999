/*
 * Base for screens that hold Widget children: it paints them in insertion order and sends key
 * presses and releases to the focused child. Focus starts on the first child added. focusNext and
 * focusPrevious only report a visible neighbour and do not move focus; focusChild moves it and
 * calls unfocus and focus. childCount mirrors the Vector's size and is kept in step by every add
 * and remove.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenContainer extends BaseScreen {

    public int     x, y, width;
    public Vector  children;
    public int     childCount;
    public Widget  focused;
    public int     focusIndex;
    public boolean wrapFocus;

    public ScreenContainer() {
        children = new Vector();
        wrapFocus = true;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void addChild(Widget widget) {
        if (widget == null) {
            throw new NullPointerException();
        }
        // A widget already present is ignored. Only the first child added gets focus
        // automatically; later ones leave focus where it is.
        if (!children.contains(widget)) {
            children.addElement(widget);
            childCount++;
            if (childCount == 1) {
                focused = widget;
                focusIndex = 0;
            }
        }
    }

    public final void removeChild(Widget widget) {
        if (children.contains(widget)) {
            children.removeElement(widget);
            childCount--;
            // Removing a child keeps focused and focusIndex unchanged, so they can point at the
            // removed child or past the end until focusChild is called. FileBrowserScreen adds
            // the same list back after an empty listing and rests on it keeping the keys.
            if (childCount == 0) {
                focused = null;
            }
        }
    }

    public final void removeAllChildren() {
        children.removeAllElements();
        childCount = 0;
        focused = null;
    }

    /**
     * Children may change the clip while painting, so the clip is saved here and restored
     * afterwards for whoever draws next.
     */
    public void paint(Graphics graphics) {
        if (childCount == 0) {
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // Later children paint over earlier ones.
        for (int i = 0; i < childCount; i++) {
            Widget child = (Widget) children.elementAt(i);
            child.paintWidget(graphics);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public void handleKey(int key) {
        if (focused != null) {
            focused.onKeyPress(key);
        }
    }

    public void handleRelease(int key) {
        if (focused != null) {
            focused.onKeyRelease(key);
        }
    }

    /**
     * Returns the candidate without focusing it; the result is null when nothing is focused or no
     * other visible child exists. Example: four children with focus at 1, child 2 hidden and child
     * 3 visible gives child 3. With focus at 3 and wrap on, the search restarts at 0 and stops
     * before 3.
     */
    public final Widget focusNext() {
        Widget next = null;
        if (focused == null) {
            return null;
        }
        int nextIndex = focusIndex + 1;
        while (nextIndex < childCount && !((Widget) children.elementAt(nextIndex)).isVisible()) {
            nextIndex++;
        }
        // Without wrap, nextIndex equals childCount here and there is no next child; with wrap the
        // search stops at the current index.
        if (nextIndex == childCount && wrapFocus) {
            nextIndex = 0;
            while (nextIndex < focusIndex && !((Widget) children.elementAt(nextIndex)).isVisible()) {
                nextIndex++;
            }
        }
        // The bound check covers the no-wrap case where the search ran past the last child.
        if (nextIndex != focusIndex && nextIndex < childCount) {
            next = (Widget) children.elementAt(nextIndex);
        }
        return next;
    }

    public final Widget focusPrevious() {
        Widget previous = null;
        if (focused == null) {
            return null;
        }
        // Mirror of focusNext: with 0 as the current index and wrap off, previousIndex stays -1 and
        // there is no previous child.
        int previousIndex = focusIndex - 1;
        while (previousIndex >= 0 && !((Widget) children.elementAt(previousIndex)).isVisible()) {
            previousIndex--;
        }
        if (previousIndex == -1 && wrapFocus) {
            previousIndex = childCount - 1;
            while (previousIndex > focusIndex && !((Widget) children.elementAt(previousIndex)).isVisible()) {
                previousIndex--;
            }
        }
        // previousIndex is -1 here when wrap is off and no visible child lies before the focus.
        if (previousIndex != focusIndex && previousIndex >= 0) {
            previous = (Widget) children.elementAt(previousIndex);
        }
        return previous;
    }

    /**
     * Does nothing when the widget is not among the first childCount children. The old focus gets
     * unfocus before the new one gets focus.
     */
    public final void focusChild(Widget child) {
        if (child == null) {
            throw new NullPointerException();
        }
        for (int i = 0; i < childCount; i++) {
            Widget current = (Widget) children.elementAt(i);
            if (current == child) {
                if (focused != null) {
                    focused.unfocus();
                }
                focused = current;
                focused.focus();
                focusIndex = i;
                return;
            }
        }
    }
}
