package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line with a caption at the start and a text at the end. A text that does not fit is cut
 * with an ellipsis (mode 1), clipped (mode 2) or scrolled (mode 3). Labels never take focus.
 */
public final class MarqueeLabel extends Widget {

    public int padding;
    public int textColor;
    private String caption;
    private String text;
    private Font font;
    private byte scrollMode;
    private int scrollOffset;
    private long lastScrollTime;

    public MarqueeLabel(String caption, String text) {
        // Null caption or text becomes "", so length and stringWidth never receive null.
        this.caption = caption == null ? "" : caption;
        this.text = text == null ? "" : text;
        font = Theme.smallBoldFont;
        textColor = Theme.textColor;
        scrollMode = 1;
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    /**
     * Changing the mode restarts the scroll position and the two-second wait before scrolling.
     */
    public final void setScrollMode(byte mode) {
        scrollMode = mode;
        scrollOffset = 0;
        lastScrollTime = System.currentTimeMillis();
    }

    /**
     * Only the end text is replaced; the caption stays. Scrolling restarts from the beginning.
     */
    public final void setLabel(String text) {
        this.text = text == null ? "" : text;
        scrollOffset = 0;
        lastScrollTime = System.currentTimeMillis();
    }

    public final void layout() {
        // The height is one font line, and the width is left as the parent set it.
        height = font.getHeight();
    }

    public final boolean isVisible() {
        return false;
    }

    public final void paintWidget(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(left, top, width, height);
        g.setFont(font);
        g.setColor(textColor);
        // The mirrored layout swaps the start and end sides.
        boolean mirrored = GameCanvas.isMirrored();
        int startAnchor = Graphics.TOP | (mirrored ? Graphics.RIGHT : Graphics.LEFT);
        int endAnchor = Graphics.TOP | (mirrored ? Graphics.LEFT : Graphics.RIGHT);
        int start = mirrored ? left + width - padding : left + padding;
        int end = mirrored ? left + padding : left + width - padding;
        // The caption takes its width plus a 4-pixel gap, for example 30 + 4 = 34. An empty
        // caption takes no room.
        int captionWidth = caption.length() > 0 ? font.stringWidth(caption) + 4 : 0;
        g.drawString(caption, start, top, startAnchor);
        // For example, width 200, padding 6 and caption room 34 leave 200 - 12 - 34 = 154 pixels
        // for the text.
        int room = width - 2 * padding - captionWidth;
        int textWidth = font.stringWidth(text);
        if (textWidth <= room) {
            g.drawString(text, end, top, endAnchor);
        } else {
            String shown = text;
            if (scrollMode == 1) {
                // Modes 2 and 3 keep the full text and rely on the clip below. Mode 3 stands still
                // until the two-second wait has passed.
                shown = TextWrapper.truncateWithEllipsis(text, room, font);
            } else if (scrollMode == 3 && System.currentTimeMillis() - lastScrollTime >= 2000L) {
                // Like MarqueeItem: after two seconds the text moves 2 pixels per paint, and
                // starts over once its end has shown.
                scrollOffset += 2;
                // For example, with textWidth 200 and room 154, the offset 48 gives 202 > 200 and
                // resets. The last offset drawn is 46, which shows the text's final pixels.
                if (scrollOffset + room > textWidth) {
                    scrollOffset = 0;
                    lastScrollTime = System.currentTimeMillis();
                }
            }
            // A long text starts right after the caption and is clipped to the room left.
            g.clipRect(mirrored ? end : start + captionWidth, top, room, height);
            // As the offset grows, the text shifts toward the start side: left normally, right
            // when mirrored.
            int x = mirrored ? start - captionWidth + scrollOffset : start + captionWidth - scrollOffset;
            g.drawString(shown, x, top, startAnchor);
        }
        // Restoring the caller's clip keeps later widgets from being cut to this label.
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
