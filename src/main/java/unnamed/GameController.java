/*
 * Drives the app from one static state code. A background thread wakes about every 50 ms and, in a
 * switch on that code, moves to the next code and opens screens, dialogs and controllers. Each
 * move goes through advanceState, which changes the code only if it still holds the expected
 * value. A state waiting on the shared TickerThread first spins until requestStop succeeds, then
 * the next state reads pendingAction to pick one of up to three follow-ups. The class also owns
 * the single theme music player and keeps the backlight on.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.velrerix.mguess.MGuessMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameController implements Runnable, PlayerListener, CommandListener {
	/**
	 * Any value of -99 or below ends the loop in run, which then stops and joins the ticker. The
	 * constructor replaces the starting -9999 with 0 before the thread starts, so the loop does
	 * not end at once.
	 */
	public static short state = -9999;
	/**
	 * Set by resetIdleTimer and read by getIdleTime.
	 */
	public static long lastInputTime = 0L;
	private static MGuessMIDlet midlet;
	private static Display display;
	private Thread gameThread = null;
	private static TickerThread ticker = null;
	private static GameCanvas canvas =  null ;
	public static String fileConnDir = System.getProperty("fileconn.dir.tones");
	public static final String ringtonesDir = GameController.fileConnDir + "predefringtones/";
	public static final String ringtonesPath = Strings.get(89);
	public static final String alertTonesDir = GameController.fileConnDir + "predefalerttones/";
	public static final String alertTonesPath = Strings.get(6);
	public boolean paused = false;
	private static Player themePlayer;
	private static MainMenuScreen mainMenu;
	private MusicChooser musicChooser;
	private GameSession gameSession;
	private HighScoreController highScores;
	private SplashScreen splashScreen;
	private HelpScreen helpScreen;
	/**
	 * Set when a MediaException occurs while creating or starting the theme. playThemeMusic clears
	 * it before each try.
	 */
	private static boolean themeFailed;
	/**
	 * Time of the last backlight call. The loop renews the lights once more than 5000 ms have
	 * passed since then.
	 */
	private long lastLightsTime;

	public GameController(MGuessMIDlet owner) throws Exception {
		midlet = owner;
		// Passing the current state as the expected value makes this move to 0 go through whatever
		// the state held.
		advanceState((short) 0, GameController.state);
		GameController.ticker = TickerThread.getInstance(this);
		GameController.display = Display.getDisplay(owner);
		GameController.canvas = new GameCanvas(GameController.display);
		this.splashScreen = new SplashScreen();
		// The thread starts only after the ticker, display and canvas are set, because each loop
		// pass uses the canvas and several states use the ticker.
		this.gameThread = new Thread(this);
		this.gameThread.start();
		try {
			// Turns the backlight on at full level. Any exception from the device call is ignored.
			DeviceControl.setLights(0, 100);
		} catch (Exception e) {
		}

		this.lastLightsTime = System.currentTimeMillis();
	}
	public static String getAppProperty(String key) {
		return midlet.getAppProperty(key);
	}

	public final void run() {
		while (GameController.state > -99) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}

			// While paused the loop keeps sleeping but neither runs transitions nor repaints. An
			// exit during the sleep ends the loop without a repaint: the display may be gone.
			if (this.paused || GameController.state <= -99) {
				continue;
			}

			switch (GameController.state) {
			case 2:
				// Shows the load-error alert with this class as its listener, and commandAction
				// exits once state holds 3.
				if (advanceState((short) 3, (short) 2)) {
					Alert alert = new Alert("Error! Unable to load application");
					alert.setCommandListener(this);
					GameController.display.setCurrent(alert);
				}
				break;
			case 10:
				GameCanvas.setKeyDelay(0L);
				if (advanceState((short) 11, (short) 10)) {
					GameCanvas.setScreen(mainMenu);
				}
				break;
			case 12:
				if (advanceState((short) 13, (short) 12)) {
					this.helpScreen = new HelpScreen();
					GameCanvas.setScreen(this.helpScreen);
				}
				break;
			case 16:
				// advanceState succeeds for only one caller, so releaseResources runs once per
				// return to the menu.
				if (advanceState((short) 11, (short) 16)) {
					GameCanvas.setScreen(mainMenu);
					this.releaseResources();
				}
				break;
			case 51:
				// A state like this stays in place on each pass until the ticker accepts
				// requestStop, and only then moves on.
				advanceStateIfReady((short) 52, (short) 51);
				break;
			case 52:
				// If the ticker reports action 4, this moves 52 to 403, and action 5 moves it to
				// 53. Because the back state is -99, action 3 leaves 52 in place and it is polled
				// again on the next pass.
				dispatchState((short) 52, (short) 403, (short) 53, (short) -99);
				break;
			case 53:
				if (advanceState((short) 54, (short) 53)) {
					mainMenu.showRestoreError();
				}
				break;
			case 56:
				advanceStateIfReady((short) 57, (short) 56);
				break;
			case 57:
				dispatchState((short) 57, (short) 101, (short) -99, (short) -99);
				break;
			case 141:
				if (advanceState((short) 102, (short) 141)) {
					this.musicChooser.startBrowsing();
				}
			case 58:
				advanceStateIfReady((short) 59, (short) 58);
				break;
			case 59:
				dispatchState((short) 59, (short) 145, (short) -99, (short) -99);
				break;
			case 61:
				// The idle clock restarts on the move to 62. State 62 then waits until more than
				// 3000 ms pass without a reset, for example a reset at 0 ms and a pass at 3050 ms,
				// and moves to 16.
				if (advanceState((short) 62, (short) 61)) {
					resetIdleTimer();
				}
				startThemeMusic(true);
				break;
			case 62:
				if (getIdleTime() > 3000L) {
					advanceState((short) 16, (short) 62);
				}
				break;
			case 101:
				if (advanceState((short) 102, (short) 101)) {
					this.musicChooser.showView();
				}
				break;
			case 103:
				advanceStateIfReady((short) 104, (short) 103);
				break;
			case 104:
				// The error and cancel outcomes are handled on the chooser and not through
				// advanceState.
				this.handleBrowserResult((short) 108, (short) 60);
				break;
			case 108:
				if (advanceState((short) 109, (short) 108)) {
					this.musicChooser.showDialog(AsyncTask.getLastFailCode());
				}
				break;
			case 113:
				advanceStateIfReady((short) 114, (short) 113);
				break;
			case 114:
				this.handleBrowserResult((short) 108, (short) 60);
				break;
			case 413:
				dispatchState((short) 413, (short) 16, (short) 16, (short) -99);
			case 116:
				advanceStateIfReady((short) 117, (short) 116);
				break;
			case 117:
				dispatchState((short) 117, (short) 118, (short) 127, (short) -99);
				break;
			case 118:
				if (advanceState((short) 119, (short) 118)) {
					this.musicChooser.showInfo();
				}
				break;
			case 120:
				advanceStateIfReady((short) 121, (short) 120);
				break;
			case 121:
				dispatchState((short) 121, (short) 129, (short) 127, (short) -99);
				break;
			case 123:
				advanceStateIfReady((short) 124, (short) 123);
				break;
			case 124:
				dispatchState((short) 124, (short) 400, (short) 125, (short) -99);
				break;
			case 125:
				if (advanceState((short) 126, (short) 125)) {
					this.musicChooser.showStatus();
				}
				break;
			case 127:
				// Here the dialog opens before advanceState is tried, picking one of two messages
				// by the chooser's error code.
				if (this.musicChooser.getErrorCode() == 101) {
					this.musicChooser.showDialog(Strings.get(57));
				} else {
					this.musicChooser.showDialog(Strings.get(74));
				}

				advanceState((short) 128, (short) 127);
				break;
			case 129:
				if (advanceState((short) 102, (short) 129)) {
					this.musicChooser.cancelBrowsing();
				}
				break;
			case 135:
				advanceStateIfReady((short) 136, (short) 135);
				break;
			case 136:
				dispatchState((short) 136, (short) 101, (short) 101, (short) -99);
				break;
			case 137:
				advanceStateIfReady((short) 138, (short) 137);
				break;
			case 138:
				dispatchState((short) 138, (short) 141, (short) 139, (short) -99);
				break;
			case 145:
				if (advanceState((short) 146, (short) 145)) {
					this.musicChooser.hideView();
				}
				break;
			case 151:
				if (advanceState((short) 152, (short) 151)) {
					this.musicChooser.showDialog(Strings.get(57));
				}
				break;
			case 139:
				// The music root could not be opened: the error, then back to the music menu.
				if (advanceState((short) 152, (short) 139)) {
					this.musicChooser.showDialog(Strings.get(74));
				}
				break;
			case 400:
				advanceStateIfReady((short) 401, (short) 400);
				break;
			case 401:
				dispatchState((short) 401, (short) 403, (short) 454, (short) -99);
				break;
			case 403:
				// No transition here: the session ticks once per pass for as long as state stays
				// 403.
				this.gameSession.tick();
				break;
			case 405:
				advanceStateIfReady((short) 406, (short) 405);
				break;
			case 406:
				dispatchState((short) 406, (short) 16, (short) 407, (short) -99);
				break;
			case 407:
				if (advanceState((short) 408, (short) 407)) {
					mainMenu.showSaveError();
				}
				break;
			case 410:
				// Repeats on each pass while state stays 410, and the same holds for cases 442,
				// 448 and 449.
				MediaSettings.getInstance().showOptions();
				break;
			case 412:
				advanceStateIfReady((short) 413, (short) 412);
				break;
			case 440:
				advanceStateIfReady((short) 441, (short) 440);
				break;
			case 441:
				dispatchState((short) 441, (short) 442, (short) 442, (short) -99);
				break;
			case 442:
				this.highScores.showHighScores();
				break;
			case 444:
				advanceStateIfReady((short) 445, (short) 444);
				break;
			case 445:
				dispatchState((short) 445, (short) 450, (short) 452, (short) -99);
				break;
			case 446:
				advanceStateIfReady((short) 447, (short) 446);
				break;
			case 447:
				dispatchState((short) 447, (short) 449, (short) 448, (short) -99);
				break;
			case 448:
				this.highScores.showLoadError();
				break;
			case 449:
				this.highScores.openMenu();
				break;
			case 450:
				if (advanceState((short) 443, (short) 450)) {
					this.highScores.showDetails();
				}
				break;
			case 452:
				if (advanceState((short) 453, (short) 452)) {
					mainMenu.showScoreSaveError();
				}
				break;
			case 454:
				if (advanceState((short) 455, (short) 454)) {
					this.musicChooser.showPlayError();
				}
				break;
			case 456:
				advanceStateIfReady((short) 457, (short) 456);
				break;
			case 457:
				dispatchState((short) 457, (short) 16, (short) 16, (short) -99);
				break;
			case 458:
				advanceStateIfReady((short) 459, (short) 458);
				break;
			case 459:
				// Both outcomes return to the state that PlaybackController recorded.
				dispatchState((short) 459, PlaybackController.lastState, PlaybackController.lastState, (short) -99);
			}

			// The repaint follows any transition made in this pass.
			GameController.canvas.requestRepaint();
			// keep the backlight on while the app runs
			if (System.currentTimeMillis() - this.lastLightsTime > 5000L) {
				try {
					DeviceControl.setLights(0, 100);
				} catch (Exception e) {
				}

				this.lastLightsTime = System.currentTimeMillis();
			}
		}

		// After the loop the ticker is asked to stop and this thread waits for it to end.
		GameController.ticker.requestStop();

		try {
			GameController.ticker.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * A compare-and-set on state, synchronized on the class. For example, with state 10,
	 * advanceState(11, 10) returns true, and a second call expecting 10 then returns false.
	 */
	public static synchronized boolean advanceState(short nextState, short expectedState) {
		if (expectedState == GameController.state) {
			GameController.state = nextState;
			return true;
		} else {
			return false;
		}
	}

	private static synchronized boolean advanceStateIfReady(short nextState, short expectedState) {
		// The ticker is asked to stop only when state matches. If requestStop returns false, state
		// is left alone and the check repeats on the next pass. The nested advanceState re-enters
		// the same class lock.
		if (expectedState == GameController.state && GameController.ticker.requestStop()) {
			advanceState(nextState, expectedState);
			return true;
		} else {
			return false;
		}
	}

	// Picks the next state from the ticker's pending action (4, 5 or 3); -99 means no transition.
	private static void dispatchState(short currentState, short okState, short altState, short backState) {
		byte action;
		// An action below 0 means nothing is pending, and the state is left as it is.
		if ((action = GameController.ticker.pendingAction()) > -1) {
			if (action == 4) {
				advanceState(okState, currentState);
			} else if (altState != -99 && action == 5) {
				advanceState(altState, currentState);
			} else {
				if (backState != -99 && action == 3) {
					advanceState(backState, currentState);
				}

			}
		}
	}

	public final void startGame() {
		System.currentTimeMillis();
		MediaSettings.getInstance().initSettings();
		MediaSettings.getInstance().controller = this;
		// Passing false only prefetches the theme and releases it again, as a test of media
		// support. If that failed while sound is on, sound is switched off and applied.
		this.startThemeMusic(false);
		if (themeFailed && MediaSettings.getInstance().getSettings().soundOn) {
			MediaSettings.getInstance().getSettings().soundOn = false;
			MediaSettings.getInstance().apply(GameController.ticker, false);
		}
		this.gameSession = GameSession.getInstance();
		this.gameSession.prepareState();
		// mainMenu is created here, so states that show it or call it work only after startGame.
		mainMenu = new MainMenuScreen();
		this.gameSession.mainMenu = mainMenu;
		GameCanvas.setScreen(this.splashScreen);
		GameController.display.setCurrent(GameController.canvas);
		// Forces state to 61, whose case restarts the idle clock and plays the theme.
		advanceState((short) 61, GameController.state);
	}

	public static void exitApp() {
		midlet.quit();
	}

	/**
	 * Only the property value True, in any letter case, enables music. A missing or different
	 * value gives false.
	 */
	public static boolean isMusicEnabled() {
		boolean enabled = false;
		String value;
		if ((value = getAppProperty("MusicQuiz-Enabled")) != null) {
			if (value.equalsIgnoreCase("True")) {
				enabled = true;
			}
		}

		return enabled;
	}

	/**
	 * With play true, the player starts if sound is on and is otherwise released through
	 * stopThemeMusic. With play false, it is closed right after prefetch. Any exception releases
	 * it, and a MediaException also sets themeFailed.
	 */
	private void startThemeMusic(boolean play) {
		GameController.themePlayer = PlayerFactory.createPlayer("/sounds/theme.mid", true);

		try {
			if (GameController.themePlayer != null) {
				GameController.themePlayer.addPlayerListener(this);
				GameController.themePlayer.prefetch();
				if (play) {
					if (MediaSettings.getInstance().isSoundOn()) {
						GameController.themePlayer.start();
					} else {
						stopThemeMusic();
					}
				} else {
					GameController.themePlayer.deallocate();
					GameController.themePlayer.close();
					GameController.themePlayer = null;
				}

				return;
			}
			return;
		} catch (MediaException e) {
			themeFailed = true;
		} catch (Exception e) {
		}

		GameController.themePlayer.deallocate();
		GameController.themePlayer.close();
		GameController.themePlayer = null;
	}

	/**
	 * Returns true once a new player is prefetched and started. A null from PlayerFactory gives
	 * false. Any exception gives false and releases the player, and a MediaException also sets
	 * themeFailed.
	 */
	public final boolean playThemeMusic() {
		themeFailed = false;
		boolean started = true;
		GameController.themePlayer = PlayerFactory.createPlayer("/sounds/theme.mid", true);

		try {
			if (GameController.themePlayer == null) {
				return false;
			}
			GameController.themePlayer.addPlayerListener(this);
			GameController.themePlayer.prefetch();
			GameController.themePlayer.start();
			return started;
		} catch (MediaException e) {
			themeFailed = true;
		} catch (Exception e) {
		}

		started = false;
		GameController.themePlayer.deallocate();
		GameController.themePlayer.close();
		GameController.themePlayer = null;
		return started;
	}

	public static void stopThemeMusic() {
		if (GameController.themePlayer == null) {
			return;
		}

		try {
			GameController.themePlayer.stop();
		} catch (MediaException e) {
		}

		// The stop error is ignored, so the player is released whenever one exists.
		GameController.themePlayer.deallocate();
		GameController.themePlayer.close();
		GameController.themePlayer = null;

	}

	public static void pauseThemeMusic() {
		if (GameController.themePlayer == null) {
			return;
		}

		try {
			// Only a running player is stopped; the player is kept for resumeThemeMusic.
			if (GameController.themePlayer.getState() == Player.STARTED) {
				GameController.themePlayer.stop();
			}
		} catch (MediaException e) {
		}

	}

	/**
	 * Requires a non-null themePlayer, such as one kept by pauseThemeMusic. Returns false if start
	 * raises a MediaException.
	 */
	public static boolean resumeThemeMusic() {
		try {
			GameController.themePlayer.start();
			return true;
		} catch (MediaException e) {
			return false;
		}
	}

	public static void resetIdleTimer() {
		lastInputTime = System.currentTimeMillis();
	}

	public static long getIdleTime() {
		// For example, last input at 1000 ms and now at 4500 ms gives 3500.
		return System.currentTimeMillis() - lastInputTime;
	}

	public final void initGameScreen() {
		// This and the delegates below hand the shared ticker to the controllers. The ones that
		// call ticker.complete themselves finish their work in the call.
		this.musicChooser = MusicChooser.getInstance();
		this.musicChooser.open(GameController.ticker);
	}

	public final void startStorage() {
		this.gameSession.start();
		GameController.ticker.complete();
	}

	public final void runStorageTask() {
		this.gameSession.runTask(GameController.ticker);
	}

	public final void refreshBrowserRoots() {
		this.musicChooser.refreshRoots(GameController.ticker);
	}

	public static void applySettings() {
		MediaSettings.getInstance().apply(GameController.ticker, true);
	}

	public final void flushBrowserFile() {
		this.musicChooser.storePlaylist(GameController.ticker);
	}

	public final void openBrowserRoot() {
		this.musicChooser.openRoot(GameController.ticker);
	}

	public final void readBrowserFile() {
		this.musicChooser.loadFolderInfo(GameController.ticker);
	}

	public final void resumeStorage() {
		this.gameSession.resume(GameController.ticker);
	}

	public final void searchBrowserFiles() {
		this.musicChooser.searchFiles(GameController.ticker);
	}

	public final void searchBrowserFolder() {
		this.musicChooser.searchFolder(GameController.ticker);
	}

	public final void reloadBrowserFolder() {
		this.musicChooser.reloadFolder(GameController.ticker);
	}

	public final void commitBrowserSelection() {
		this.musicChooser.commitSelection();
		GameController.ticker.complete();
	}

	public final void reloadAppLists() {
		this.highScores = HighScoreController.getInstance();
		this.highScores.reloadLists();
		GameController.ticker.complete();
	}

	public final void handleAppSave() {
		this.highScores = HighScoreController.getInstance();
		this.highScores.handleSaveResult(GameController.ticker);
	}

	public final void handleAppPlay() {
		this.highScores.handlePlay(GameController.ticker);
	}

	public static Display getDisplay() {
		return display;
	}

	/**
	 * Like dispatchState but acting on the chooser: actions 4 and 3 call finishAction, and 5 shows
	 * the error for errorState. While the chooser is busy the ticker's action is not read at all.
	 */
	private void handleBrowserResult(short errorState, short cancelState) {
		if (this.musicChooser.busy) {
			return;
		}
		byte action;
		if ((action = GameController.ticker.pendingAction()) > -1) {
			if (action == 4) {
				this.musicChooser.finishAction();
			} else if (errorState != -99 && action == 5) {
				this.musicChooser.showError(errorState);
			} else if (cancelState != -99 && action == 3) {
				this.musicChooser.finishAction();
			}

		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		if (player == GameController.themePlayer) {
			// At the end of the media, or on the stoppedAtTime event, the player is closed and
			// dropped, so later playback needs a new player. On device loss it is stopped and
			// released.
			if (event == "stoppedAtTime" || event == PlayerListener.END_OF_MEDIA) {
				GameController.themePlayer.removePlayerListener(this);
				GameController.themePlayer.deallocate();
				GameController.themePlayer.close();
				GameController.themePlayer = null;
			} else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
				GameController.themePlayer.removePlayerListener(this);
				stopThemeMusic();
			}
		}

	}

	public final void commandAction(Command command, Displayable displayable) {
		// Exits only while state is 3, the state entered when the load-error alert is shown.
		if (state == 3) {
			exitApp();
		}

	}

	/**
	 * A volume change is applied by noting the media time, stopping, setting the level and
	 * resuming at that time. It only applies while the player is STARTED.
	 */
	public static void restoreVolume(byte level) {
		try {
			if (GameController.themePlayer != null && GameController.themePlayer.getState() == Player.STARTED) {
				long mediaTime = GameController.themePlayer.getMediaTime();
				GameController.themePlayer.stop();
				VolumeControl control;
				if ((control = (VolumeControl) GameController.themePlayer.getControl("VolumeControl")) != null) {
					// MediaSettings maps the byte level to the value given to VolumeControl.
					int volume = MediaSettings.getInstance().mapVolume(level);
					control.setLevel(volume);
				}

				GameController.themePlayer.setMediaTime(mediaTime);
				GameController.themePlayer.start();
			}
		} catch (MediaException e) {
		}

	}

	/**
	 * Drops screens and gameSession data no longer needed once the main menu is shown, then asks for a
	 * garbage collection.
	 */
	private void releaseResources() {
		this.helpScreen = null;
		this.splashScreen = null;
		MediaSettings.getInstance().releaseOptionsScreen();
		this.gameSession.release();
		System.gc();
	}

	public static boolean isThemeFailed() {
		return themeFailed;
	}

	public static boolean hasThemePlayer() {
		if (GameController.themePlayer == null) {
			return false;
		}
		return true;
	}

}
