/*
 * Draws one list row: an optional image in a rounded box with a tick when checked, a focus or
 * highlight background, and a label clipped to a fixed width. Labels wider than that width are cut
 * to a prefix with ".." in setBounds. While the row is highlighted, paint shows the full text and
 * slides it two pixels per paint after a two-second pause. The layout depends on setText, then
 * setBounds, with startScroll and stopScroll around highlighting. The font, row height, ellipsis
 * width and scroll timer are static and shared by every row.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MarqueeItem
{
  private static Image tickImage;
  private static boolean mirrored;
  private static Font font = Theme.smallBoldFont;
  private int x;
  private int y;
  private int width;
  private int height;
  private int bgX;
  private int rowY;
  private int rowWidth;
  /**
   * Set by every constructor call to the font height plus 8, the same value getItemHeight returns;
   * it is 0 until the first row is built.
   */
  private static int rowHeight;
  private int labelWidth;
  private String displayText;
  private String shortenedText;
  private int textX;
  private int textY;
  private int textAnchor;
  private int textColor;
  private boolean truncated;
  private Image image;
  private int imageX;
  private int imageY;
  private int imageAnchor;
  private int boxX;
  private boolean focused;
  private boolean highlighted;
  public int index;
  public String text;
  public boolean checked;
  public boolean enabled;
  public int scrollOffset = 0;

  public static int ellipsisWidth;
  /**
   * One timer for all rows, so starting or resetting the scroll on one row restarts the pause for
   * every other row.
   */
  public static long lastScrollTime;

  public MarqueeItem(int index, String text, Image image, boolean checked)
  {
    this.index = index;
    enabled = true;
    this.checked = checked;
    font = Theme.smallBoldFont;
    setText(text, image);
    rowHeight = (font.getHeight() + 8);
  }

  public static int getItemHeight() {
    return font.getHeight() + 8;
  }

  public final void paint(Graphics graphics)
  {
    if (image != null) {
      graphics.setColor(Theme.selectionFill);
      graphics.fillRoundRect(boxX, rowY, 40, rowHeight, 10, 10);
      graphics.setColor(Theme.borderColor);
      graphics.drawRoundRect(boxX, rowY, 40, rowHeight, 10, 10);
      graphics.drawImage(image, imageX, imageY, imageAnchor);

      if (checked)
        graphics.drawImage(tickImage, imageX, imageY, imageAnchor);
    }

    if (focused) {
      graphics.setColor(Theme.focusFill);
      graphics.fillRoundRect(bgX, rowY, rowWidth, rowHeight, 10, 10);
      graphics.setColor(Theme.borderColor);
      graphics.drawRoundRect(bgX, rowY, rowWidth, rowHeight, 10, 10);
    }

    if (highlighted) {
      graphics.setColor(Theme.selectionFill);
      graphics.fillRoundRect(bgX, rowY, rowWidth, rowHeight, 10, 10);
      graphics.setColor(Theme.borderColor);
      graphics.drawRoundRect(bgX, rowY, rowWidth, rowHeight, 10, 10);
    }

    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();

    // Long labels start scrolling after the item has been highlighted for two seconds
    if ((highlighted) && (truncated) && (System.currentTimeMillis() - lastScrollTime >= 2000L))
      advanceScroll();

    // The label is anchored at its right end in the mirrored layout, so the clip runs from textX -
    // labelWidth to textX; otherwise it runs from textX to the right.
    if (mirrored)
      graphics.setClip(textX - labelWidth, textY, labelWidth, height);
    else {
      graphics.setClip(textX, textY, labelWidth, height);
    }
    graphics.setColor(highlighted ? Theme.textFocusColor : textColor);
    graphics.setFont(font);
    // scrollOffset shifts the text against its anchor: a positive offset moves it left, and the
    // negative mirrored offset moves it right.
    graphics.drawString(displayText, textX - scrollOffset, textY, textAnchor);
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public final void setText(String text, Image image) {
    this.text = text;
    displayText = this.text;
    this.image = image;
    // Only the flag is updated here, and against the full width; the shortened text and the
    // labelWidth test come from setBounds. In the constructor width is still 0, so any non-empty
    // text is flagged until setBounds runs.
    truncated = (font.stringWidth(this.text) > width);
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
    textColor = (this.enabled ? Theme.textColor : Theme.inactiveColor);
  }

  public final void setBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    // The label loses 52 pixels when an image box is present and 35 without one; a width of 200
    // gives 148 or 165.
    labelWidth = (image == null ? this.width - 35 : this.width - 52);

    rowWidth = this.width;
    rowY = this.y;
    textY = (this.y + 4);
    imageY = (rowY + rowHeight / 2);

    // Mirrored: the text starts 50 pixels in from the right edge and the box sits at the right.
    // Without an image, text and background both move 20 pixels toward the edge where the box
    // would be.
    if (GameCanvas.isMirrored()) {
      textX = (this.x + this.width - 50);
      bgX = (this.x - 40);

      if (image == null) {
        textX += 20;
        bgX += 20;
      }

      boxX = (this.x + this.width - 30);
      imageX = (boxX + 8);
      imageAnchor = Graphics.LEFT | Graphics.VCENTER;
      textAnchor = Graphics.RIGHT | Graphics.TOP;
    } else {
      textX = (this.x + 50);
      bgX = (this.x + 40);

      if (image == null) {
        textX -= 20;
        bgX -= 20;
      }

      boxX = (this.x - 10);
      // The image is right-anchored 8 pixels inside the 40-pixel box and centred vertically on the
      // row.
      imageX = (boxX + 40 - 8);
      imageAnchor = Graphics.RIGHT | Graphics.VCENTER;
      textAnchor = Graphics.LEFT | Graphics.TOP;
    }

    if (font.stringWidth(text) > labelWidth) {
      truncated = true;
      truncateText();
    } else {
      truncated = false;
    }
  }

  public final void startScroll() {
    highlighted = true;
    lastScrollTime = System.currentTimeMillis();
    // The full text replaces the shortened one while highlighted, so scrolling can reveal all of
    // it.
    displayText = text;
  }

  public final void stopScroll() {
    highlighted = false;
    scrollOffset = 0;

    // scrollOffset is zeroed first, so the shortened text is drawn unshifted.
    if (truncated)
      displayText = shortenedText;
  }

  private void truncateText()
  {
    shortenedText = text;
    boolean mirrored = GameCanvas.isMirrored();
    int textWidth = 0;
    int length = text.length();
    int i = 0;

    while (i < length)
    {
      // Mirrored text is measured from its last character, so the kept part is the end of the
      // string and the ".." goes in front.
      int charWidth = mirrored ? font.charWidth(text.charAt(length - 1 - i)) : font.charWidth(text.charAt(i));

      textWidth += charWidth;

      // Adds characters while they plus the ellipsis fit strictly inside labelWidth. With
      // labelWidth 100, ellipsisWidth 6 and 10-pixel characters, the ninth passes (90 + 6 < 100)
      // and the tenth fails (100 + 6), leaving nine characters and "..". If every character fits,
      // shortenedText stays the full text.
      if (textWidth + ellipsisWidth < labelWidth) {
        i++;
      } else {
        if (mirrored) {
          shortenedText = shortenedText.substring(length - i, length);
          shortenedText = new StringBuffer().append("..").append(shortenedText).toString();
        } else {
          shortenedText = shortenedText.substring(0, i);
          shortenedText = new StringBuffer().append(shortenedText).append("..").toString();
        }break;
      }
    }

    displayText = shortenedText;
  }

  private void advanceScroll() {
    int textWidth = font.stringWidth(text);

    if (GameCanvas.isMirrored()) {
      // Mirrored: for textWidth 150 and labelWidth 100 the offset runs down to -50, and at -52 it
      // resets.
      scrollOffset -= 2;

      if (scrollOffset + textWidth >= labelWidth) {
        return;
      }
    }
    else
    {
      scrollOffset += 2;

      // Stops advancing once the text's right end reaches the clip's right end. With textWidth 150
      // and labelWidth 100 the offset climbs to 50; at 52 it resets to 0 and the two-second pause
      // starts again.
      if (scrollOffset + labelWidth <= textWidth) {
        return;
      }

    }

    scrollOffset = 0;
    lastScrollTime = System.currentTimeMillis();
  }

  static
  {
    mirrored = GameCanvas.isMirrored();

    try
    {
      // A load failure leaves tickImage null.
      tickImage = Image.createImage("/images/tick.png");
    }
    catch (IOException ex) {
    }
    // The static font field is initialized earlier in class initialization, so this width is
    // measured with Theme.smallBoldFont.
    ellipsisWidth = font.stringWidth("..");
  }
}
