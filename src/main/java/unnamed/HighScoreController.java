/*
 * Coordinates three per-level high score tables with the persistent record store and the score
 * screens, through one shared instance. checkSlot picks the table for a level and keeps it in
 * selectedList. open then stores the level and result and shows either name entry or the plain
 * result. handleSaveResult runs on a TickerThread: it stores the result record, inserts the
 * entered name and score into the selected table, deletes any record pushed out, writes the table
 * and reports success or a failure code to the thread. setSelection and handlePlay load a stored
 * result back for display.
 */
package unnamed;

public final class HighScoreController {
	private static HighScoreController instance;

	private RecordStorage store;
	private MediaSettings settings;
	private HighScoreScreen highScoreScreen;
	private ResultScreen resultScreen;
	private NameEntryScreen nameEntry;
	private SaveTable primaryList;
	private SaveTable secondaryList;
	private SaveTable tertiaryList;
	/**
	 * Set only by checkSlot, but open, handleSaveResult, showDetails and showResultDetails read
	 * it, so checkSlot must run before them.
	 */
	private SaveTable selectedList;
	private GameResult currentResult;
	private int selectedIndex;
	private byte level;

	private HighScoreController() { 
		settings = MediaSettings.getInstance(); 
		resultScreen = new ResultScreen(this);
		primaryList = new SaveTable();
		secondaryList = new SaveTable();
		tertiaryList = new SaveTable();
		store = RecordStorage.getInstance();
	}

	public static HighScoreController getInstance() {
		if (instance == null) {
			instance = new HighScoreController();
		}

		return instance;
	}

	/**
	 * Replaces all three tables with empty ones, then creates the stored scores when none exist
	 * yet, or fills the tables from them. selectedList is not reset and keeps referring to the old
	 * table until checkSlot runs again.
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

	/**
	 * A level outside 0 to 2 gives a null table, so the isHighScore call throws
	 * NullPointerException.
	 */
	public final boolean checkSlot(int score, int level) {
		selectedList = getList(level);
		return selectedList.isHighScore(score);
	}

	public final void handleSaveResult(TickerThread thread) {
		int recordId = 0;
		
		if(!store.hasHighScores()) {
			store.initHighScores(primaryList, secondaryList, tertiaryList);
		}
		
		// addHighScore returns -1 or -2 on failure, which are reported to the thread as codes 3
		// and 4; any other value is the new record's id.
		if((recordId = store.addHighScore(currentResult)) == -1) {
			thread.fail(3);
			return;
		}
		if(recordId == -2) {
			thread.fail(4);
			return;
		}
		
		String name = nameEntry.getText();
		int droppedRecordId = selectedList.insertScore(name, currentResult.total, recordId);
		// A nonzero value is the record id of an entry pushed out of the table, whose stored
		// record is deleted.
		if(droppedRecordId != 0) RecordStorage.deleteHighScore(droppedRecordId);
		
		selectedList.playerName = name;
		byte writeResult;
		// Only a write result of 1 counts as success; any other code is passed on to the thread
		// unchanged.
		if((writeResult = store.writeHighScoreSlot(selectedList, level)) == 1) {
			thread.complete();
		} else {
			thread.fail(writeResult);
		}
	}

	public final void showHighScores() {
		if(GameController.advanceState((short) 443, (short) 442)) {
			// Created on first display and reused afterwards; showLoadError calls into it, so it
			// needs showHighScores to have run first.
			if(highScoreScreen == null) highScoreScreen = new HighScoreScreen(this);
			byte settingsLevel = settings.getLevel();
			highScoreScreen.setData(	primaryList, 
								secondaryList, 
								tertiaryList, 
								settingsLevel);
		}
	}

	public final void showDetails() {
		ListScreen listDisplay = new ListScreen(this);
		String title = null;
		// A level outside 0 to 2 leaves the title null.
		switch (level) {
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
			GameCanvas.setScreen(resultScreen);
		}
	}

	public final void showLoadError() {
		if(GameController.advanceState((short) 443, (short) 448)) {
			highScoreScreen.showAlert();
		}
	}

	public final void open(	GameResult	result, 
							byte		level, 
							boolean		qualifies, 
							String		message, 
							String		screenTitle) {
		this.level = level;
		currentResult = result;
		
		if(qualifies) {
			nameEntry = new NameEntryScreen(this);
			// A new name entry screen is built for each qualifying result and is given the name
			// last saved into the selected table.
			String playerName = selectedList.playerName;
			int score = currentResult.total;
			nameEntry.showResult(playerName, score);
		} else {
			resultScreen.show("", currentResult, false, message, screenTitle);
			GameCanvas.setScreen(resultScreen);
		}
	}

	public final void showTable() {
		GameCanvas.setScreen(highScoreScreen);
	}

	public static void goBack() {
		GameController.advanceState((short) 10, (short) 443);
	}

	public final void setSelection(byte level, int index) {
		if(GameController.advanceState((short) 446, (short) 443)) {
			selectedIndex = index;
			this.level = level;
		}
	}

	/**
	 * Loads the saved entry at the selected index of the table chosen by level and shows it on
	 * success.
	 */
	public final void handlePlay(TickerThread thread) {
		SaveTable table = getList(level);
		int recordId = table.getRecordId(selectedIndex);
		String playerName = table.names[selectedIndex];
		byte result;
		
		GameResult toPlay = new GameResult();
		// The level's track count is set on the result before loadHighScore fills it; a load
		// result of 1 means success, and any other value goes to the thread.
		toPlay.trackCount = MediaSettings.tracksForLevel(level);
		
		if((result = store.loadHighScore(toPlay, recordId)) == 1) {
			resultScreen.show(playerName, toPlay);
			thread.complete();
		} else {
			thread.fail(result);
		}
	}

	public final void returnToTable() {
		GameCanvas.setScreen(highScoreScreen);
	}
	
	public static void goHome() {
		GameController.advanceState((short) 16, GameController.state);
	}

	public final void showResultDetails() {
		if (resultScreen == null) {
			resultScreen = new ResultScreen(this);
		}
		String playerName = selectedList.playerName;
		resultScreen.show(playerName, currentResult, true, null, Strings.get(21));
		GameCanvas.setScreen(resultScreen);
	}

	public static void goBackToMain() {
		GameController.advanceState((short) 444, (short) 404);
	}

	/**
	 * Any level outside 0 to 2 returns null.
	 */
	private SaveTable getList(int level) {
		SaveTable toReturn = null;
		switch (level) {
			case 0:		toReturn = primaryList; break;
			case 1:		toReturn = secondaryList; break;
			case 2:		toReturn = tertiaryList; 
		}
		
		return toReturn;
	}
}
