/*
 * Draws three soft-key labels along the bottom of the screen and an optional pop-up menu above
 * them, taking all texts from an ItemSelector set with setAdapter. handleKey turns key codes -5,
 * -6 and -7 into fireSelected, fireItem or firePending on that adapter. While the menu is open,
 * the same keys move through the menu, choose an item or close it. refresh reloads the texts when
 * the adapter changes them, but not while the menu is open, because openMenu has replaced the
 * labels with its own.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar
{
  private static final int textY = GameCanvas.screenHeight - 5;

  private static final int rightEdge = GameCanvas.screenWidth - 4;

  private static final int centerClipX = rightEdge - 2 - 72;

  private static final int centerTextX = rightEdge - 2;

  /**
   * For a 240-pixel screen: rightEdge 236, menuX 5, rightClipX 79 and centerClipX 162, giving
   * slots at 2..74, 79..157 and 162..234.
   */
  private static final int menuX = (rightEdge - 226) / 2;

  private static final int rightClipX = 74 + menuX;

  private static final Font plainFont = GameCanvas.plainFont;
  private static final Font boldFont = GameCanvas.boldFont;

  private ItemSelector adapter;
  private String leftText;
  private String rightText;
  private String centerText;
  private String[] menuItems;
  private boolean hasMenu;
  public boolean menuOpen;
  private int menuIndex;
  private int barHeight = 0;

  private int barY = 0;

  public final void paint(Graphics graphics)
  {
    graphics.setColor(Theme.accentColor);
    // The bar height is recomputed on every paint from the bold font.
    barHeight = (6 + boldFont.getHeight());
    barY = (GameCanvas.screenHeight - barHeight);

    graphics.setFont(boldFont);
    // rightText is centred in the middle slot, leftText left-aligned at x 2 and centerText
    // right-aligned near the right edge. Each is clipped to its slot, so long labels are cut.
    graphics.setClip(rightClipX, barY, 78, barHeight);
    graphics.drawString(rightText, rightClipX + 39, textY, Graphics.BOTTOM | Graphics.HCENTER);
    graphics.setFont(plainFont);
    graphics.setClip(2, barY, 72, barHeight);
    graphics.drawString(leftText, 2, textY, Graphics.BOTTOM | Graphics.LEFT);
    graphics.setClip(centerClipX, barY, 72, barHeight);
    graphics.drawString(centerText, centerTextX, textY, Graphics.BOTTOM | Graphics.RIGHT);
    // The clip is reset to the whole screen, not to whatever the caller had set.
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    if (menuOpen) {
      int fontHeight = plainFont.getHeight();
      // For 3 items and a 16-pixel font the menu is 3 * 22 + 6 = 72 high and its top is at 281 -
      // 72 = 209; rows end at y 275, 253 and 231.
      int menuHeight = menuItems.length * (6 + fontHeight) + 6;
      int menuBottomY = 281 - menuHeight;
      int rowY = 275;
      int selBoxY = 275 - fontHeight;
      int selBoxH = fontHeight + 4;

      graphics.setColor(Theme.menuFillColor);
      graphics.fillRect(10, menuBottomY, 220, menuHeight);
      graphics.setColor(Theme.menuBorderColor);
      graphics.drawRect(10, menuBottomY, 220, menuHeight);
      graphics.drawRect(11, menuBottomY + 1, 218, menuHeight - 2);

      // Items are drawn bottom-up, starting from the lowest row
      for (int i = 0; i < menuItems.length; i++) {
        if (i == menuIndex) {
          graphics.setColor(Theme.menuBorderColor);
          graphics.fillRoundRect(31, selBoxY, 200, selBoxH, 10, 10);
          graphics.setColor(Theme.selectedItemColor);
        } else {
          graphics.setColor(Theme.itemColor);
        }

        graphics.drawString(menuItems[i], 35, rowY, Graphics.BOTTOM | Graphics.LEFT);
        rowY -= fontHeight + 6;
        selBoxY = rowY - fontHeight;
      }
    }
  }

  public final void setAdapter(ItemSelector selector) {
    adapter = selector;
    if (adapter == null) {
      clearTexts();
    } else {
      // A new adapter closes an open menu, whose entries were the old adapter's.
      menuOpen = false;
      hasMenu = adapter.hasMultiple();
      menuItems = adapter.getItemTexts();
      loadTexts();
    }
  }

  public final void refresh(ItemSelector selector) {
    if ((selector == adapter) && (!menuOpen)) {
      hasMenu = adapter.hasMultiple();
      menuItems = adapter.getItemTexts();
      loadTexts();
    }
  }

  private void loadTexts() {
    leftText = adapter.getSelectedText();
    rightText = adapter.getSelectedName();
    centerText = adapter.getPendingName();
  }

  private void clearTexts() {
    centerText = "";
    rightText = "";
    leftText = "";
    menuItems = null;
    hasMenu = false;
    menuOpen = false;
    menuIndex = 0;
  }

  public final boolean onKey(int key)
  {
    return handleKey(key);
  }

  public final boolean handleKey(int key) {
    if (adapter == null)
      return false;

    boolean handled = true;

    if (menuOpen) {
      switch (key) {
      case -7:
        closeMenu();
        break;
      case -2:
        // Index 0 is the bottom row, so -2 moves the selection down the screen and -1 moves it up,
        // each wrapping at the ends.
        if (menuIndex > 0)
          menuIndex -= 1;
        else if (menuIndex == 0) {
          menuIndex = (menuItems.length - 1);
        }
        break;
      case -1:
        if (menuIndex < menuItems.length - 1)
          menuIndex += 1;
        else {
          menuIndex = 0;
        }
        break;
      case -5:
        closeMenu();
        // The menu is closed before firing, so the labels are restored before the adapter acts on
        // the choice.
        adapter.fireItem(menuIndex);
        break;
      default:
        handled = false;
      }
    } else {
      switch (key) {
      case -7:
        // An empty label leaves its key without an action, but the key is still reported as
        // handled.
        if (centerText.length() > 0)
          adapter.firePending();
        break;
      case -6:
        // When the adapter reports hasMultiple, this key opens the menu; otherwise a non-empty
        // leftText fires item 0.
        if (hasMenu)
          openMenu();
        else if (leftText.length() > 0)
          adapter.fireItem(0);
        break;
      case -5:
        if (rightText.length() > 0)
          adapter.fireSelected();
        break;
      default:
        handled = false;
      }
    }

    return handled;
  }

  private void openMenu() {
    menuOpen = true;
    // Opening starts at the last item, which is the top row.
    menuIndex = (menuItems.length - 1);
    leftText = "";
    rightText = Strings.get(95);
    centerText = Strings.get(10);
  }

  private void closeMenu() {
    menuOpen = false;
    loadTexts();
  }
}
