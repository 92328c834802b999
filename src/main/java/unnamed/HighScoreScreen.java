/*
 * Shows three tabbed high-score tables, each a list of name and score rows, and lets the player
 * pick one row. setData stores the three SaveTable objects, chooses the page for the given mode
 * and puts the screen up. After that, onPageChanged swaps labels, values and mode whenever the
 * carousel moves to another page. The one pageBar is shared by all three pages, and its select
 * command is offered only while the highlighted score is non-zero. Back, select and the alert's OK
 * all come through handle and are passed on to the HighScoreController.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends TabCarousel
  implements EventHandler
{
  /**
   * Highlighted row, kept in 0..4 by handleKey, so each table is expected to hold five entries; it
   * is reset to 0 on every page change and in setData.
   */
  private int selectedIndex;
  private TabPage secondGroup;
  private TabPage thirdGroup;
  private TabPage firstGroup;
  private SoftKeyCommand backCommand;
  private SoftKeyCommand selectCommand;
  private ItemSelector pageBar;
  private SoftKeyCommand okCommand;
  private ItemSelector alertBar;
  private HighScoreController owner;
  private SaveTable firstData;
  private SaveTable secondData;
  private SaveTable thirdData;
  /**
   * labels and values point into the current SaveTable's arrays. They stay null until setData
   * runs, so onShow, paint and updateCommands need setData to have run first.
   */
  private String[] labels;
  private short[] values;
  /**
   * Which table is shown (0, 1 or 2); it is sent with selectedIndex to setSelection.
   */
  private byte mode;
  private int labelAlign;
  private int valueAlign;
  private int labelX;
  private int valueX;

  public HighScoreScreen(HighScoreController owner)
  {
    this.owner = owner;
    setTitle(Strings.get(43));
    firstGroup = new TabPage(Strings.get(90), null);
    secondGroup = new TabPage(Strings.get(67), null);
    thirdGroup = new TabPage(Strings.get(31), null);
    addPage(firstGroup);
    addPage(secondGroup);
    addPage(thirdGroup);
    backCommand = new SoftKeyCommand(Strings.get(8));
    selectCommand = new SoftKeyCommand(Strings.get(95));
    pageBar = new ItemSelector();
    pageBar.setSelected(selectCommand);
    pageBar.setPending(backCommand);
    pageBar.listener = this;
    okCommand = new SoftKeyCommand(Strings.get(71));
    alertBar = new ItemSelector();
    alertBar.setSelected(okCommand);
    alertBar.listener = this;
    firstGroup.addChild(pageBar);
    secondGroup.addChild(pageBar);
    thirdGroup.addChild(pageBar);
    // The mirrored layout swaps the columns: labels are right-anchored at x 210 and scores
    // left-anchored at x 45, instead of labels left at 45 and scores right at 210.
    if (GameCanvas.isMirrored()) {
      labelAlign = Graphics.TOP | Graphics.RIGHT;
      valueAlign = Graphics.TOP | Graphics.LEFT;
      labelX = 210;
      valueX = 45;
    } else {
      labelAlign = Graphics.TOP | Graphics.LEFT;
      valueAlign = Graphics.TOP | Graphics.RIGHT;
      labelX = 45;
      valueX = 210;
    }
  }

  public final void onShow() {
    super.onShow();
    addChild(pageBar);
    updateCommands();
  }

  public final void handleKey(int key)
  {
    switch (key) {
    case -1:
      // Wraps: moving back from row 0 lands on row 4, and moving forward from row 4 lands on row
      // 0.
      selectedIndex = (selectedIndex == 0 ? 4 : selectedIndex - 1);
      updateCommands();
      break;
    case -2:
      selectedIndex = (selectedIndex == 4 ? 0 : selectedIndex + 1);
      updateCommands();
    }

    // Every key, including the two handled above, is also passed to the superclass.
    super.handleKey(key);
  }

  private void updateCommands() {
    // When the highlighted row's score is zero, the select command is removed from the bar, so a
    // row can only be chosen while its value is non-zero.
    if (values[selectedIndex] == 0)
      pageBar.clearSelected();
    else
      pageBar.setSelected(selectCommand);
  }

  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
    int cx = graphics.getClipX();
    int cy = graphics.getClipY();
    int cw = graphics.getClipWidth();
    int ch = graphics.getClipHeight();
    // Drawing is limited to the 205 by 201 rectangle at 16,89; the caller's clip saved above is
    // put back at the end.
    graphics.clipRect(16, 89, 205, 201);
    int y = 110;
    for (int i = 0; i < values.length; i++) {
      if (i == selectedIndex) {
        // Rows are 33 pixels apart from y 110; for row 2 the highlight box starts at 110 + 2 * 33
        // = 176, the same y at which that row's text is drawn.
        int sy = 110 + i * 33;
        graphics.setColor(Theme.selectionFill);
        graphics.fillRoundRect(35, sy, 200, 20, 10, 10);
        graphics.setColor(Theme.borderColor);
        graphics.drawRoundRect(35, sy, 200, 20, 10, 10);
      }
      graphics.setColor(Theme.textColor);
      graphics.setFont(Theme.smallBoldFont);
      graphics.drawString(labels[i], labelX, y, labelAlign);
      // Appending the short to an empty StringBuffer writes it in decimal, so 1250 is drawn as
      // "1250".
      graphics.drawString(new StringBuffer().append(values[i]).append("").toString(), valueX, y, valueAlign);
      y += 33;
    }

    graphics.setClip(cx, cy, cw, ch);
  }

  public final void handle(SoftKeyCommand command, ItemSelector bar)
  {
    // Commands from the alert's bar are told apart from the page command bar by which bar
    // sent them.
    if (bar == alertBar) {
      if (command == okCommand)
        owner.showTable();
    }
    else if (command == backCommand) {
      HighScoreController.goBack();
    } else if (command == selectCommand) {
      // Reports the current table and row, for example mode 1 with row 3 for the fourth entry of
      // the second page.
      owner.setSelection(mode, selectedIndex);
    }
  }

  public final void onPageChanged(int index) {
    selectedIndex = 0;
    // The table is chosen by the carousel's currentIndex field; a value outside 0..2 keeps the
    // previous labels, values and mode.
    switch (currentIndex) {
    case 0:
      labels = firstData.names;
      values = firstData.scores;
      mode = 0;
      break;
    case 1:
      labels = secondData.names;
      values = secondData.scores;
      mode = 1;
      break;
    case 2:
      labels = thirdData.names;
      values = thirdData.scores;
      mode = 2;
    }

    updateCommands();
  }

  public final void setData(SaveTable first, SaveTable second, SaveTable third, byte mode)
  {
    firstData = first;
    secondData = second;
    thirdData = third;
    selectedIndex = 0;
    this.mode = mode;
    // showGroup picks the arrays and the page from mode before setScreen, so the arrays are in
    // place when the screen is shown.
    showGroup(this.mode);
    GameCanvas.setScreen(this);
  }

  /**
   * The alert reports to alertBar, so its OK choice arrives in handle with bar == alertBar.
   */
  public final void showAlert() {
    AlertBox dialog = SharedStore.getSharedAlert();
    dialog.setType(AlertBox.TYPE_ERROR);
    dialog.setText(Strings.get(74));
    dialog.addChild(alertBar);
    GameCanvas.setScreen(dialog);
  }

  private void showGroup(byte mode) {
    // Mode values other than 0, 1 and 2 change neither the arrays nor the page.
    switch (mode) {
    case 0:
      labels = firstData.names;
      values = firstData.scores;
      selectPage(firstGroup);
      break;
    case 1:
      labels = secondData.names;
      values = secondData.scores;
      selectPage(secondGroup);
      break;
    case 2:
      labels = thirdData.names;
      values = thirdData.scores;
      selectPage(thirdGroup);
    }
  }
}
