/*
 * Lists a finished game's results as label rows and offers one soft key. Each show variant
 * rebuilds the rows through buildDetails, then installs its own command. The five-argument form
 * sets a title and an OK command that leads home; the two-argument form sets a back command that
 * returns to the table. handle tells the two apart by object identity.
 */
package unnamed;

import java.util.Vector;

public final class ResultScreen extends MenuFrame
  implements EventHandler
{
  private HighScoreController owner;
  private SoftKeyCommand okCommand;
  private SoftKeyCommand backCommand;
  private ItemSelector buttons;

  public ResultScreen(HighScoreController owner)
  {
    super(Strings.get(22));
    this.owner = owner;
    buttons = new ItemSelector();
    buttons.listener = this;
    addChild(buttons);
  }

  /**
   * The OK command is rebuilt on every call, so handle matches only the instance set by the
   * latest call.
   */
  public final void show(String playerName, GameResult result, boolean showPlayer, String message, String screenTitle) {
    setTitle(screenTitle);
    buildDetails(playerName, result, showPlayer, message);
    okCommand = new SoftKeyCommand(Strings.get(71));
    buttons.clearPending();
    buttons.setSelected(okCommand);
  }

  /**
   * This view always shows the player name, with back as the only command.
   */
  public final void show(String playerName, GameResult result) {
    buildDetails(playerName, result, true, null);
    backCommand = new SoftKeyCommand(Strings.get(8));
    buttons.setPending(backCommand);
    buttons.clearSelected();
  }

  private void buildDetails(String playerName, GameResult result, boolean showPlayer, String message)
  {
    // Each call starts from an empty frame, so rows never accumulate across calls.
    removeAllChildren();

    // The player name takes precedence; the message is shown only when showPlayer is false and
    // message is non-null.
    if (showPlayer)
    {
      addChild(new MarqueeLabel(Strings.get(65), playerName));
    }
    else if (message != null)
    {
      // Each wrapped line becomes its own untitled label using scroll mode 2.
      Vector lines = TextWrapper.wrapText(message, 188, GameCanvas.smallBoldFont, true);
      int count = lines.size();

      for (int i = 0; i < count; i++)
      {
        MarqueeLabel line = new MarqueeLabel(null, (String)lines.elementAt(i));
        line.setFont(GameCanvas.smallBoldFont);
        line.setScrollMode((byte)2);
        addChild(line);
      }
    }

    addChild(new Spacer(10));
    addChild(new MarqueeLabel(Strings.get(91), new StringBuffer().append(result.total).append("").toString()));

    // With music enabled, a block with hits out of tracks, such as "7/10", and the quiz score is
    // added, plus the board score row at the end.
    boolean hasMusic = GameController.isMusicEnabled();
    if (hasMusic)
    {
      addChild(new Spacer(10));
      addChild(new MarqueeLabel(null, Strings.get(86)));
      addChild(new MarqueeLabel(Strings.get(18), new StringBuffer().append(result.hits).append("/").append(result.trackCount).toString()));
      addChild(new MarqueeLabel(Strings.get(91), new StringBuffer().append(result.quizScore).append("").toString()));
    }

    addChild(new Spacer(10));
    addChild(new MarqueeLabel(null, Strings.get(52)));
    addChild(new MarqueeLabel(Strings.get(107), result.timeText));
    addChild(new MarqueeLabel(Strings.get(60), new StringBuffer().append(result.moves).append("").toString()));

    if (hasMusic)
      addChild(new MarqueeLabel(Strings.get(91), new StringBuffer().append(result.boardScore).append("").toString()));
  }

  public final void handle(SoftKeyCommand command, ItemSelector bar)
  {
    if (command == backCommand)
      owner.returnToTable();
    else if (command == okCommand)
      HighScoreController.goHome();
  }
}
