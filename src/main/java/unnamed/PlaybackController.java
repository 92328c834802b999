/*
 * Connects the playlist screen to a PlaybackSlider that plays a chosen track. init loads titles
 * from the session's playlist and begin shows the screen. playTrack then starts playback and
 * either switches to the slider or reports an error message. The slider carries the screen's soft
 * keys, added at construction. Stops and state changes go through GameController states, with the
 * stopped flag, reset by init, guarding setPlaying.
 */
package unnamed;

public final class PlaybackController
  implements Playable
{
  private GameSession gameSession;
  private PlaybackScreen screen;
  private SoundLibrary library;
  private PlaybackSlider slider;
  public static short lastState;
  /**
   * A new Boolean instance, so the monitor in setPlaying belongs to this controller alone.
   */
  public Boolean lock = new Boolean(false);

  public boolean stopped = false;

  public PlaybackController(GameSession gameSession)
  {
    this.gameSession = gameSession;
    screen = new PlaybackScreen(this);
    slider = new PlaybackSlider(this);
    slider.setDuration(10000000L);
    slider.addChild(screen.softKeys);
  }

  public final void init() {
    stopped = false;
    library = gameSession.playlist;
    screen.showItems(library.getTitles());
  }

  public final void begin() {
    GameCanvas.setScreen(screen);
  }

  public final void playTrack(int index) {
    slider.setDuration(10000000L);
    slider.startTime = library.getStartOffset(index);
    byte result = slider.play(library.getPath(index));
    // Result 1 shows the slider. Result -1 picks message 29 and any other result picks message
    // 112, shown only if advanceState(149, 404) returns true.
    if (result == 1) {
      GameCanvas.setScreen(slider);
    } else {
      short msgKey = result == -1 ? (short)29 : (short)112;
      String msg = Strings.get(msgKey);
      if (GameController.advanceState((short)149, (short)404))
        screen.showMessage(msg);
    }
  }

  public final void returnToMenu() {
    stopSlider();
    GameCanvas.setScreen(screen);
  }

  public final void stopAndAdvance() {
    stopSlider();
    gameSession.advanceMode();
  }

  public final void abort() {
    stopSlider();
    // Moves to state 405 only from a state other than 405, 406 or 16, the same check as in
    // sendStopKey.
    if ((GameController.state != 405) && (GameController.state != 406) && (GameController.state != 16))
      GameController.advanceState((short)405, GameController.state);
  }

  private void stopSlider() {
    slider.stop();
  }

  public final void onClipEnd() {
    screen.onBack();
    GameCanvas.setScreen(screen);
  }

  public static void sendStopKey()
  {
    if ((GameController.state != 405) && (GameController.state != 406) && (GameController.state != 16))
      GameController.advanceState((short)405, GameController.state);
  }

  /**
   * The first call records the stop; a later call while playing moves to state 16 instead.
   */
  public final void setPlaying(boolean playing)
  {
    synchronized (lock) {
      if (!stopped) {
        stopped = true;
        if (playing) {
          if ((GameController.state != 405) && (GameController.state != 406) && (GameController.state != 16)) {
            GameController.advanceState((short)405, GameController.state);
          }
        } else {
          // The current state is saved in lastState before moving to 458.
          lastState = GameController.state;
          GameController.advanceState((short)458, GameController.state);
        }
      } else if (playing) {
        GameController.advanceState((short)16, GameController.state);
      }
    }
  }
}
