package unnamed;

import java.util.Vector;

public final class TrackInfoScreen extends MenuFrame
  implements EventHandler
{
  private AppController owner4;
  private Command2 playCommand;
  private Command2 backCommand;
  private ItemSelector commandBar4;

  public TrackInfoScreen(AppController owner)
  {
    super(Strings.get(22));
    owner4 = owner;
    commandBar4 = new ItemSelector();
    commandBar4.listener = this;
    addChild(commandBar4);
  }

  /**
   * The play command is rebuilt on every call, so handle matches only the instance set by the
   * latest openTrack.
   */
  public final void show(String title, SaveData track, boolean isCurrentTrack, String playlistName, String title2) {
    setTitle(title2);
    buildDetails(title, track, isCurrentTrack, playlistName);
    playCommand = new Command2(Strings.get(71));
    commandBar4.clearPending();
    commandBar4.setSelected(playCommand);
  }

  /**
   * The status view always shows the playing track, with back as the only command.
   */
  public final void show(String playlistName, SaveData track) {
    buildDetails(playlistName, track, true, null);
    backCommand = new Command2(Strings.get(8));
    commandBar4.setPending(backCommand);
    commandBar4.clearSelected();
  }

  /**
   * Rebuilds every child from scratch, so repeated calls never add duplicate rows.
   */
  private void buildDetails(String playlistName, SaveData track, boolean isCurrentTrack, String trackName)
  {
    removeAllChildren();

    if (isCurrentTrack)
    {
      addChild(new MarqueeLabel(Strings.get(65), playlistName));
    }
    else if (trackName != null)
    {
      // Wrapped to 188 pixels so that each line fits the frame, one label per line.
      Vector lines = TextWrapper.wrapText(trackName, 188, GameCanvas.smallBoldFont, true);
      int count = lines.size();

      for (int i = 0; i < count; i++)
      {
        MarqueeLabel line = new MarqueeLabel(null, (String)lines.elementAt(i));
        line.setFont(GameCanvas.smallBoldFont);
        line.setScrollMode((byte)2);
        addChild(line);
      }
    }

    // A 10-pixel spacer separates each section.
    addChild(new FixedValueItem(10));
    addChild(new MarqueeLabel(Strings.get(91), new StringBuffer().append(track.total).append("").toString()));

    // Music-only rows are added only when music is enabled, and the flag is read once so both
    // blocks agree.
    boolean hasMusic = GameController.isMusicEnabled();
    if (hasMusic)
    {
      addChild(new FixedValueItem(10));
      addChild(new MarqueeLabel(null, Strings.get(86)));
      addChild(new MarqueeLabel(Strings.get(18), new StringBuffer().append(track.flags).append("/").append(track.version).toString()));
      addChild(new MarqueeLabel(Strings.get(91), new StringBuffer().append(track.count).append("").toString()));
    }

    addChild(new FixedValueItem(10));
    addChild(new MarqueeLabel(null, Strings.get(52)));
    addChild(new MarqueeLabel(Strings.get(107), track.name));
    addChild(new MarqueeLabel(Strings.get(60), new StringBuffer().append(track.timestamp).append("").toString()));

    if (hasMusic)
      addChild(new MarqueeLabel(Strings.get(91), new StringBuffer().append(track.extra).append("").toString()));
  }

  public final void handle(Command2 command, ItemSelector bar)
  {
    if (command == backCommand)
      owner4.showStatus();
    else if (command == playCommand)
      AppController.goHome();
  }
}
