/*
 * Shows a titled block of text in a framed, clipped panel that scrolls one row at a time. setText
 * trims the text, wraps it to 166 pixels in the small bold font, and sets lineCount, visibleCount
 * and the thumb's scroll ratio. paint then draws the rows from scrollOffset onward and, only when
 * the rows outnumber visibleRows, a scroll bar whose thumb sits at thumbY. handleKey moves
 * scrollOffset and recomputes thumbY. Positions shared by all instances, including the images and
 * whether the bar sits on the left or right, are fixed once in the static initializer.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends BaseScreen
{
    private static final int lineHeight = Theme.smallBoldFont.getHeight();

    /**
     * Rows that fit in the 205-pixel text area, by integer division; a 16-pixel font gives 205 /
     * 20 = 10.
     */
    private static final int visibleRows = 205 / (lineHeight + 4);
    private static int[] arrowPointsX;
    /**
     * Top and bottom corners of the panel's filled background; the matching x values are set in
     * the static initializer.
     */
    private static int[] arrowPointsY = { 49, 49, 274, 274 };

    private static Image upArrow;

    private static Image downArrow;

    private static Image thumbImage;
    private static int trackX;
    private static final int thumbWidth;
    private static final int thumbHeight;
    private static int thumbX;
    private static int thumbTopY;
    private static int arrowX;
    private static int textX;
    private static int anchorFlags;
    private Vector lines;
    private int lineCount;
    /**
     * Index of the first row drawn; it stays between 0 and lineCount - visibleCount.
     */
    private int scrollOffset;
    private int visibleCount;
    private int thumbY;
    /**
     * Pixels the thumb moves per row scrolled; 0 when all rows fit.
     */
    private double scrollRatio;

    private TextScreen()
    {
    }

    public TextScreen(String title, String text)
    {
        setTitle(title);
        setText(text);
    }

    public final void paint(Graphics graphics)
    {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        directGraphics.fillPolygon(arrowPointsX, 0, arrowPointsY, 0, 4, Theme.fillColor);
        graphics.setColor(Theme.outlineColor);

        graphics.drawRoundRect(21, 48, 198, 227, 10, 10);

        graphics.drawRoundRect(20, 49, 200, 225, 10, 10);
        // The caller's clip is saved and restored after the rows, so text is cut at the panel edge
        // without clipping what the caller draws later.
        int clipX = graphics.getClipX(); int clipY = graphics.getClipY(); int clipWidth = graphics.getClipWidth(); int clipHeight = graphics.getClipHeight();
        graphics.setClip(22, 49, 197, 225);
        graphics.setFont(Theme.smallBoldFont);
        graphics.setColor(Theme.textColor);
        int y = 59;
        // visibleCount is at most lineCount, so elementAt stays in range; each row is drawn
        // lineHeight + 4 pixels below the last, starting at 59.
        for (int line = this.scrollOffset; line < this.scrollOffset + this.visibleCount; line++) {
            graphics.drawString((String)this.lines.elementAt(line), textX, y, anchorFlags);
            y += lineHeight + 4;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // The bar is drawn only when scrolling is possible, the same test handleKey uses.
        if (this.lineCount > visibleRows) {
            graphics.setColor(Theme.trackColor);

            graphics.drawRect(trackX, 49, 9, 225);
            graphics.setColor(Theme.hintColor);
            graphics.fillRect(thumbX, thumbTopY, thumbWidth, 222);

            graphics.drawImage(thumbImage, thumbX, this.thumbY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(downArrow, arrowX, 276, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(upArrow, arrowX, 41, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void setText(String text)
    {
        if (text == null) {
            throw new NullPointerException();
        }

        String trimmed = text.trim();
        // Blank text returns before resetScroll, leaving the previous lines and scroll position in
        // place.
        if (trimmed.length() == 0) {
            return;
        }
        resetScroll();
        wrapText(trimmed);
    }

    public final void setTitle(String title)
    {
        if (title == null) {
            title = "";
        }
        super.setTitle(title);
    }

    private void wrapText(String text) {
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return;
        }
        this.lines = TextWrapper.wrapTextByWidth(trimmed, 166, Theme.smallBoldFont, true);
        this.lineCount = this.lines.size();
        this.visibleCount = (this.lineCount >= visibleRows ? visibleRows : this.lineCount);
        updateScrollRange();
    }

    private void updateScrollRange() {
        // The ratio may be a fraction of a pixel per row, so a long text still moves the thumb;
        // e.g. a 222-pixel track, a 22-pixel thumb and 20 hidden rows give 10.
        if ((this.lineCount != 0) && (this.lineCount != this.visibleCount))
            this.scrollRatio = ((double) (222 - thumbHeight) / (this.lineCount - this.visibleCount));
        else {
            // When everything fits there is no range to scroll, so the offset, ratio and thumb go
            // back to the top.
            resetScroll();
            return;
        }
        this.thumbY = ((int)(this.scrollOffset * this.scrollRatio) + thumbTopY);
    }

    // Pins the thumb to the ends of the track at the first and last rows.
    private void updateThumb() {
        // With the ratio of 10 from the example above, offset 3 puts the thumb at 51 + 30 = 81.
        this.thumbY = ((int)(this.scrollOffset * this.scrollRatio) + thumbTopY);
        if (this.scrollOffset == 0)
            this.thumbY = thumbTopY;
        else if (this.scrollOffset + this.visibleCount == this.lineCount)
            this.thumbY = (thumbTopY + 222 - thumbHeight);
    }

    private void resetScroll()
    {
        this.scrollOffset = 0;
        this.scrollRatio = 0.0D;
        this.thumbY = thumbTopY;
    }

    public final void handleKey(int keyCode)
    {
        switch (keyCode) {
        case -1:
            // While rows overflow, visibleCount equals visibleRows, so the second test stops
            // scrolling back at offset 0.
            if ((this.lineCount <= visibleRows) || (this.scrollOffset + this.visibleCount <= visibleRows)) return;

            this.scrollOffset -= 1;
            updateThumb();
            break;
        case -2:
            // Stops once the last row is on screen, keeping scrollOffset + visibleCount within
            // lineCount.
            if ((this.lineCount <= visibleRows) || (this.scrollOffset + this.visibleCount >= this.lineCount)) return;

            this.scrollOffset += 1;
            updateThumb();
        }
    }

    public final void handleRelease(int keyCode)
    {
        handleKey(keyCode);
    }

    static
    {
        arrowPointsX = new int[] { 22, 218, 218, 22 };

        try {
            upArrow = Image.createImage("/images/uparrow.png");
            downArrow = Image.createImage("/images/downarrow.png");
            thumbImage = Image.createImage("/images/scroll.png");
        } catch (IOException e) {
        }
        // If an image fails to load, the exception is swallowed and thumbImage is still null here.
        thumbWidth = thumbImage.getWidth();
        thumbHeight = thumbImage.getHeight();
        // In the mirrored layout the bar moves to the left edge and text is anchored on the right at
        // x 203 (RIGHT|TOP); otherwise bar at 226 and text LEFT|TOP at 37.
        if (GameCanvas.isMirrored()) {
            trackX = 3;
            // The thumb and the track fill sit 2 pixels inside the 9-pixel track outline, starting
            // 2 pixels below its top at 49.
            thumbX = trackX + 2;
            thumbTopY = 51;
            arrowX = trackX;
            textX = 203;
            anchorFlags = Graphics.RIGHT | Graphics.TOP;
        } else {
            trackX = 226;
            thumbX = trackX + 2;
            thumbTopY = 51;
            arrowX = trackX;
            textX = 37;
            anchorFlags = Graphics.LEFT | Graphics.TOP;
        }
    }
}
