package unnamed;

/**
 * Single shared controller linking the three score tables, record storage and the result, entry
 * and details screens.
 */
public final class AppController {
	private static AppController instance;

	private RecordStorage store;
	private MediaSettings settings;
	private OptionsScreen2 playback;
	private TrackInfoScreen menuScreen;
	private InputScreen pendingSave;
	private SaveTable primaryList;
	private SaveTable secondaryList;
	private SaveTable tertiaryList;
	private SaveTable selectedList;
	private SaveData selectedItem;
	private int selectedIndex;
	private byte mode;

	private AppController() { 
		settings = MediaSettings.getInstance(); 
		menuScreen = new TrackInfoScreen(this);
		primaryList = new SaveTable();
		secondaryList = new SaveTable();
		tertiaryList = new SaveTable();
		store = RecordStorage.getInstance();
	}

	public static AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}

		return instance;
	}

	/**
	 * Empty tables are filled from storage, creating the stored scores first if none exist.
	 */
	public final void reloadLists() {
		primaryList = new SaveTable();
		secondaryList = new SaveTable();
		tertiaryList = new SaveTable();
		
		if(!store.hasHighScores()) {
			store.initHighScores(primaryList, secondaryList, tertiaryList);
		} else {
			store.loadHighScores(primaryList, secondaryList, tertiaryList);
		}
	}

	public final boolean checkSlot(int score, int aPosition) {
		selectedList = getList(aPosition);
		return selectedList.isHighScore(score);
	}

	/**
	 * Reports 3 or 4 to the thread when adding the score fails with -1 or -2; otherwise it inserts
	 * the entered name and writes the table.
	 */
	public final void handleSaveResult(TickerThread thread) {
		int result = 0;
		
		if(!store.hasHighScores()) {
			store.initHighScores(primaryList, secondaryList, tertiaryList);
		}
		
		if((result = store.addHighScore(selectedItem)) == -1) {
			thread.fail(3);
			return;
		}
		if(result == -2) {
			thread.fail(4);
			return;
		}
		
		String name = pendingSave.getText();
		int oldTimestamp = selectedList.insertScore(name, selectedItem.total, result);
		// A nonzero value is the timestamp of an entry pushed out of the table, whose stored
		// record is deleted.
		if(oldTimestamp != 0) RecordStorage.deleteHighScore(oldTimestamp);
		
		selectedList.playerName = name;
		byte returnValue;
		if((returnValue = store.writeHighScoreSlot(selectedList, mode)) == 1) {
			thread.complete();
		} else {
			thread.fail(returnValue);
		}
	}

	public final void startPlayback() {
		if(GameController.advanceState((short) 443, (short) 442)) {
			if(playback == null) playback = new OptionsScreen2(this);
			byte aPosition = settings.getPlaybackMode();
			playback.setData(	primaryList, 
								secondaryList, 
								tertiaryList, 
								aPosition);
		}
	}

	public final void showDetails() {
		ListScreen listDisplay = new ListScreen(this);
		String title = null;
		switch (mode) {
			case 0: 
				title = Strings.get(90);
				break;
			case 1: 
				title = Strings.get(67);
				break;
			case 2: 
				title = Strings.get(31);
				break;
		}
		
		listDisplay.showItems(title, 
							  selectedList.names, 
							  selectedList.scores, 
							  selectedList.insertIndex);
		GameCanvas.setScreen(listDisplay);
	}

	public final void openMenu() {
		if(GameController.advanceState((short) 443, (short) 449)) {
			GameCanvas.setScreen(menuScreen);
		}
	}

	public final void stopPlayback() {
		if(GameController.advanceState((short) 443, (short) 448)) {
			playback.showAlert();
		}
	}

	public final void open(	SaveData	driveResult, 
							byte		driveType, 
							boolean		qualifies, 
							String		scoreTitle, 
							String		shareWave) {
		// checkSlot must have set selectedList before this, since its playerName is read when the
		// score qualifies.
		mode = driveType;
		selectedItem = driveResult;
		
		if(qualifies) {
			pendingSave = new InputScreen(this);
			String playerName = selectedList.playerName;
			int score = selectedItem.total;
			pendingSave.showResult(playerName, score);
		} else {
			menuScreen.show("", selectedItem, false, scoreTitle, shareWave);
			GameCanvas.setScreen(menuScreen);
		}
	}

	public final void showPlayback() {
		GameCanvas.setScreen(playback);
	}

	public static void goBack() {
		GameController.advanceState((short) 10, (short) 443);
	}

	public final void setSelection(byte mode, int index) {
		if(GameController.advanceState((short) 446, (short) 443)) {
			selectedIndex = index;
			this.mode = mode;
		}
	}

	/**
	 * Loads the saved entry at the selected index of the table chosen by mode and shows it on
	 * success.
	 */
	public final void handlePlay(TickerThread thread) {
		SaveTable selectedList = getList(mode);
		int timestamp = selectedList.getTimestamp(selectedIndex);
		String playerName = selectedList.names[selectedIndex];
		byte success;
		
		SaveData toPlay = new SaveData();
		toPlay.version = MediaSettings.mapBufferSize(mode);
		
		if((success = store.loadHighScore(toPlay, timestamp)) == 1) {
			menuScreen.show(playerName, toPlay);
			thread.complete();
		} else {
			thread.fail((int)success);
		}
	}

	public final void showStatus() {
		GameCanvas.setScreen(playback);
	}
	
	public static void goHome() {
		GameController.advanceState((short) 16, GameController.state);
	}

	public final void showSettingsMenu() {
		if (menuScreen == null) {
			menuScreen = new TrackInfoScreen(this);
		}
		String playerName = selectedList.playerName;
		menuScreen.show(playerName, selectedItem, true, null, Strings.get(21));
		GameCanvas.setScreen(menuScreen);
	}

	public static void goBackToMain() {
		GameController.advanceState((short) 444, (short) 404);
	}

	/**
	 * Any listID outside 0 to 2 returns null.
	 */
	private SaveTable getList(int listID) {
		SaveTable toReturn = null;
		switch (listID) {
			case 0:		toReturn = primaryList; break;
			case 1:		toReturn = secondaryList; break;
			case 2:		toReturn = tertiaryList; 
		}
		
		return toReturn;
	}
}
