/*
 * Draws a column of playlist icons at the screen's left edge, or its right edge when mirrored.
 * First come totalCount / 2 item icons 48 pixels apart from y 36, then activeCount active icons 24
 * pixels apart from y 47, shifted 3 pixels right. With a total of 6, item icons land at y 36, 84
 * and 132.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlaylistIndicator extends Widget
{
  private static final int baseX = GameCanvas.isMirrored() ? GameCanvas.screenWidth : 0;

  // -1 in the mirrored layout, so icons are shifted left of the right edge by one icon width
  private static byte mirrorFactor = (byte)(GameCanvas.isMirrored() ? -1 : 0);

  private int totalCount;
  public int activeCount;
  private Image itemIcon;
  private Image activeIcon;
  private int iconOffset;

  public PlaylistIndicator()
  {
    try
    {
      itemIcon = Image.createImage("/images/playlist.png");
      activeIcon = Image.createImage("/images/playlistOn.png");
      // Stays 0 if either image fails to load.
      iconOffset = itemIcon.getWidth() * mirrorFactor;
    }
    catch (IOException e)
    {
    }
  }

  public final void focus()
  {
  }

  public final void unfocus()
  {
  }

  public final void setCounts(int total, int active) {
    totalCount = total;
    activeCount = active;
  }

  public final void paintWidget(Graphics graphics) {
    for (int i = 0; i < totalCount / 2; i++) {
      graphics.drawImage(itemIcon, baseX + iconOffset, 36 + i * 48, Graphics.TOP | Graphics.LEFT);
    }

    for (int i = 0; i < activeCount; i++)
      graphics.drawImage(activeIcon, baseX + 3 + iconOffset, 39 + i * 24 + 8, Graphics.TOP | Graphics.LEFT);
  }
}
