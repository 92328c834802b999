/*
 * Draws a vertical scroll bar for a list, with a thumb that follows the selected index along a
 * 222px track starting at y 51. setRange fixes the item counts and the step per item, and setIndex
 * then places the thumb. The bar is hidden when every item fits on one screen. The images and x
 * positions are static and shared by every bar, and on mirrored screens the track moves to the
 * left edge.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar
{
    private static Image upArrow;
    private static Image downArrow;
    private static Image thumb;
    private static final int trackX;
    private static int thumbX;
    private static int trackTop = 51;
    private static int arrowX;
    private static final int thumbWidth;
    private static final int thumbHeight;
    private int total;
    private int visible;
    private int index;
    private double pixelsPerStep;
    private int thumbY;

    static
    {
        try
        {
            upArrow = Image.createImage("/images/uparrow.png");
            downArrow = Image.createImage("/images/downarrow.png");
            thumb = Image.createImage("/images/scroll.png");
        }
        catch (IOException e){}

        trackX = (GameCanvas.isMirrored()) ? 3 : 226;
        thumbX = trackX + 2;
        arrowX = trackX;
        thumbWidth = thumb.getWidth();
        thumbHeight = thumb.getHeight();
    }

    public void setRange(int totalItems, int itemsPerScreen)
    {
        this.total = totalItems;
        this.visible = itemsPerScreen;
        // When every item fits, the step and the thumb position are left as they were, and
        // paintScrollBar draws nothing.
        if (totalItems <= this.visible) return;
        // The step may be a fraction of a pixel, so a long list still moves the thumb. Example: a
        // 20px thumb over 11 items gives (222-20)/10 = 20.2.
        this.pixelsPerStep = (double) (222 - thumbHeight) / (this.total - 1);
        this.thumbY = trackTop;
    }

    public void setIndex(int n) {
        this.index = n;
        this.thumbY = (int)(this.index * this.pixelsPerStep) + trackTop;
        // The last index is pinned to the bottom, so the thumb ends flush with the end of the
        // track even when truncating index * step falls short.
        if (this.index == this.total - 1) this.thumbY = 222 - thumbHeight + trackTop;
    }

    public void paintScrollBar(Graphics g) {
        if (this.total <= this.visible) return;
        g.setColor(Theme.trackColor);
        g.drawRect(trackX, 49, 9, 225);
        g.setColor(Theme.hintColor);
        g.fillRect(thumbX, trackTop, thumbWidth, 222);
        g.drawImage(thumb, thumbX, this.thumbY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(downArrow, arrowX, 276, Graphics.TOP | Graphics.LEFT);
        g.drawImage(upArrow, arrowX, 41, Graphics.TOP | Graphics.LEFT);
    }
}
