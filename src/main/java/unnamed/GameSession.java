/*
 * Runs one game session through up to three stages, tracked in state.mode: 1 the quiz, 2 playback,
 * 3 the memory board, and 0 for no session. start begins a new session, advanceMode moves from one
 * stage to the next, and tick ends a timed wait three seconds after markStart. runTask rebuilds a
 * session from saved records and resume writes it out, wrapping the writes in a status byte of 1
 * before and 2 after, so a load that finds status 1 discards the save. A file-system listener puts
 * up a prompt when the E:/ root is removed mid-session.
 */
package unnamed;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

public final class GameSession implements FileSystemListener, EventHandler
{
    private QuizRound quiz;
    private MusicMemoryGame board;
    private PlaybackController playback;
    private HighScoreController highScores;
    public SoundLibrary playlist;
    private static GameSession instance;
    /**
     * Created only by prepareState, which must run before start, runTask or any other method that
     * reads it.
     */
    private SessionState state;
    /**
     * Set by markStart; tick and countdownSeconds measure from it.
     */
    private long startTime;
    public MainMenuScreen mainMenu;
    /**
     * Scores carried across the stages. They are filled when the quiz stage ends or is restored,
     * or the object is created empty when music is off.
     */
    private GameResult gameResult;
    private AlertBox dialog;
    private SoftKeyCommand confirmButton;
    private ItemSelector confirmView;

    private GameSession()
    {
    }

    public static GameSession getInstance()
    {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    /**
     * Requires prepareState first. The board is always created and started. With music on, the
     * session opens in mode 1 and the three-second timer starts; otherwise the quiz is skipped and
     * the session opens in mode 2.
     */
    public final void start()
    {
        this.playlist = MusicChooser.getInstance().playlist;
        // Registered so that rootChanged can react to removal of the card root while this session
        // runs.
        FileSystemRegistry.addFileSystemListener(this);
        this.state.storeId = MediaSettings.getInstance().getLevel();
        this.board = new MusicMemoryGame(this);
        this.board.start();
        if (GameController.isMusicEnabled()) {
            this.state.mode = 1;
            this.quiz = new QuizRound(this);
            this.quiz.init();
            this.quiz.begin();
            markStart();
        } else {
            this.state.mode = 2;
            this.playback = new PlaybackController(this);
            this.playback.init();
        }
    }

    /**
     * Once more than 3000 ms have passed since markStart, every call to tick calls onTimeout,
     * because onTimeout does not reset startTime.
     */
    public final void tick() {
        if (elapsedMillis() > 3000L)
            onTimeout();
    }

    public final int countdownSeconds()
    {
        // Rounds up to whole seconds: 1 ms elapsed gives 2999/1000 + 1 = 3, 1500 ms gives 2, 2999
        // ms gives 1, and the very first instant gives 4.
        return (int)((3000L - elapsedMillis()) / 1000L + 1L);
    }

    /**
     * Calls advanceState with 404 and 403, then takes the next step for the current mode: mode 1
     * pauses the quiz, mode 2 begins playback and mode 3 begins the board. Mode 0 gets only the
     * state change.
     */
    public final void onTimeout()
    {
        GameController.advanceState((short)404, (short)403);
        switch (this.state.mode) {
        case 1:
            this.quiz.pause();
            break;
        case 2:
            this.playback.begin();
            break;
        case 3:
            this.board.begin();
        }
    }

    public final void prepareState()
    {
        // A fresh state has status 1 and mode 0 until the load fills it in.
        this.state = new SessionState();
        RecordStorage.getInstance().loadGameSession(this.state);
    }

    /**
     * Restores a saved session and reports through callback: complete on success, or fail with a
     * code otherwise.
     */
    public final void runTask(TickerThread callback)
    {
        byte result = 1;
        // Status 1 means the last save never reached its closing write (see resume), so the record
        // is dropped and the call fails with 3.
        if (this.state.status == 1) {
            resetState();
            callback.fail(3);
            return;
        }

        this.playlist = MusicChooser.getInstance().loadSavedPlaylist(this.state.storeId);

        if (this.playlist == null) {
            int code;
            // A chooser result of -5 fails without a reset and leaves the saved session in place;
            // any other failure resets it and reports 2.
            if (MusicChooser.getInstance().result != -5) {
                resetState();
                code = 2;
            } else {
                code = -5;
            }
            callback.fail(code);
            return;
        }
        // The removal listener is registered only when the playlist uses memory-card tracks.
        if (this.playlist.hasMemoryCardTracks())
            FileSystemRegistry.addFileSystemListener(this);
        QuizState record = null;
        BoardState session = null;
        // Each later load runs only while result is still 1, which is the success value of every
        // RecordStorage call here.
        switch (this.state.mode) {
        case 1:
            QuizState quizState = new QuizState();
            result = RecordStorage.getInstance().loadQuizState(quizState);
            if (result == 1) {
                session = new BoardState();
                result = RecordStorage.getInstance().loadBoardState(session);
            }
            if (result == 1) {
                this.quiz = new QuizRound(this);
                this.quiz.restore(quizState);
                this.board = new MusicMemoryGame(this);
                this.board.restoreState(session);
                // A quiz whose saved state is 2 is restored without begin or a new timer.
                if (quizState.state != 2) {
                    this.quiz.begin();
                    markStart();
                }
            }
            break;
        case 2:
            // result starts at 1, so when music is off the record load is skipped and loading goes
            // on with the board state.
            if (GameController.isMusicEnabled()) {
                record = new QuizState();
                result = RecordStorage.getInstance().loadQuizState(record);
                this.gameResult = new GameResult();
                this.gameResult.hits = record.hits;
                this.gameResult.quizScore = record.score;
                this.gameResult.trackCount = trackCount();
            }
            if (result == 1) {
                session = new BoardState();
                result = RecordStorage.getInstance().loadBoardState(session);
            }
            if (result == 1) {
                this.playback = new PlaybackController(this);
                this.playback.init();
                if (GameController.isMusicEnabled()) {
                    this.quiz = new QuizRound(this);
                    this.quiz.restore(record);
                }
                this.board = new MusicMemoryGame(this);
                this.board.restoreState(session);
            }

            break;
        case 3:
            // Unlike mode 2, the quiz here is rebuilt from the record before its load result is
            // checked.
            if (GameController.isMusicEnabled()) {
                QuizState loadedRecord = new QuizState();
                result = RecordStorage.getInstance().loadQuizState(loadedRecord);
                this.quiz = new QuizRound(this);
                this.quiz.restore(loadedRecord);
                this.gameResult = new GameResult();
                this.gameResult.hits = loadedRecord.hits;
                this.gameResult.quizScore = loadedRecord.score;
                this.gameResult.trackCount = trackCount();
            }
            if (result == 1) {
                session = new BoardState();
                result = RecordStorage.getInstance().loadBoardState(session);
            }
            if (result == 1) {
                this.board = new MusicMemoryGame(this);
                this.board.restoreState(session);
                // This matches advanceMode: a board with pairs left re-enters the board stage
                // through board.exit and a fresh timer, while one with none left is only restored.
                if (session.pairsLeft > 0) {
                    this.board.exit();
                    markStart();
                }
            }
        }

        if (result == 1) {
            callback.complete();
        } else {
            // resetState also zeroes mode and writes the reset status and state to storage before
            // the failure code goes out.
            this.state.mode = 0;
            resetState();
            callback.fail(result);
        }
    }

    /**
     * Saves the running session. The status byte is written as 1, then the quiz record (always in
     * mode 1, and in modes 2 and 3 only with music on), the board record and the session record.
     * Only if all of these succeed is the status rewritten as 2. Any result other than 1 skips the
     * remaining writes.
     */
    public final void resume(TickerThread callback)
    {
        RecordStorage storage = RecordStorage.getInstance();
        this.state.status = 1;
        byte result;
        // If this first write fails, the method returns at once, without rebuilding the menu or
        // resetting the state.
        if ((result = RecordStorage.writeSessionByte(this.state)) != 1) {
            callback.fail(result);
            return;
        }
        switch (this.state.mode) {
        case 1:
            result = storage.saveQuizState(this.quiz.saveState());
            break;
        case 2:
        case 3:
            if (GameController.isMusicEnabled())
                result = storage.saveQuizState(this.quiz.saveState());
            break;
        }

        if (result == 1) {
            result = storage.saveBoardState(this.board.saveState());
        }
        if (result == 1) {
            result = storage.saveSessionState(this.state);
        }
        if (result == 1) {
            this.state.status = 2;
            result = RecordStorage.writeSessionByte(this.state);
        }
        // The menu is rebuilt whether or not the save succeeded.
        this.mainMenu.buildList();
        System.gc();
        if (result == 1) {
            callback.complete();
        } else {
            // On failure the session is reset to status 1, so runTask will refuse the half-written
            // save.
            resetState();
            callback.fail(result);
        }
    }

    public final byte trackCount() {
        MediaSettings.getInstance();
         // The track count for the level stored in storeId.
         return MediaSettings.tracksForLevel(state.storeId);
    }

    /**
     * Clears the key delay, then moves one stage on. Mode 1 keeps the quiz scores in gameResult
     * and starts playback in mode 2. Mode 2 drops playback and enters mode 3 through board.exit
     * and a fresh three-second timer. Modes 0 and 3 only clear the delay.
     */
    public final void advanceMode()
    {
        GameCanvas.setKeyDelay(0L);
        switch (this.state.mode) {
        case 1:
            this.gameResult = new GameResult();
            this.quiz.fillResult(this.gameResult);
            this.state.mode = 2;
            this.playback = new PlaybackController(this);
            this.playback.init();
            this.playback.begin();
            return;
        case 2:
            this.playback = null;
            this.state.mode = 3;
            this.board.exit();
            markStart();
            GameController.advanceState((short)403, (short)404);
        }
    }

    public final void showResult()
    {
        // resetState first marks the session as ended, so its save can no longer be restored.
        resetState();
        // Only the quiz stage creates gameResult, so with music off it is made here before the
        // board adds its score.
        if (!(GameController.isMusicEnabled()))
            this.gameResult = new GameResult();
        this.board.fillResult(this.gameResult);
        this.highScores = HighScoreController.getInstance();

        // Example: a quiz score of 120 and a board score of 80 give a total of 200, which is then
        // checked against the level's list; the sum is cast to a short.
        this.gameResult.total = ((short)(this.gameResult.quizScore + this.gameResult.boardScore));
        this.highScores.reloadLists();
        // A total that earns a slot opens the high-score view with true and text 22; any other
        // total opens it with false and texts 38 and 62.
        if (this.highScores.checkSlot(this.gameResult.total, this.state.storeId)) {
            this.highScores.open(this.gameResult, this.state.storeId, true, null, Strings.get(22));
        } else {
            this.highScores.open(this.gameResult, this.state.storeId, false, Strings.get(38), Strings.get(62));
        }
    }

    /**
     * Like showResult, but it creates gameResult and highScores only if they are missing, skips
     * reloadLists and the slot check, and always passes false with text 108 appended to text 38.
     */
    public final void showTimeoutResult()
    {
        resetState();
        if (this.gameResult == null) {
            this.gameResult = new GameResult();
        }
        if (this.highScores == null) {
            this.highScores = HighScoreController.getInstance();
        }
        this.board.fillResult(this.gameResult);
        this.gameResult.total = ((short)(this.gameResult.quizScore + this.gameResult.boardScore));
        this.highScores.open(this.gameResult, this.state.storeId, false, new StringBuffer().append(Strings.get(38)).append(" ").append(Strings.get(108)).toString(), Strings.get(62));
    }

    /**
     * Static, so it needs no session object; it only calls advanceState with 16 and 404.
     */
    public static void returnToMenu()
    {
        GameController.advanceState((short)16, (short)404);
    }

    public final void resumeQuiz()
    {
        this.quiz.resume();
    }

    public final void previewPair(int pair)
    {
        this.board.startPreview(pair);
    }

    public final void rootChanged(int event, String rootName)
    {
        // Reacts only to the removal of the "E:/" root, while a session is running and the game is
        // in state 403 or 404.
        if (((GameController.state != 404) &&
            (GameController.state != 403)) || (this.state.mode == 0) || (!rootName.equalsIgnoreCase("E:/")) || (event != FileSystemListener.ROOT_REMOVED)) {
            return;
        }

        showRootPrompt();
    }

    /**
     * Builds a one-button dialog whose button reports back to handle on this object.
     */
    private void showRootPrompt()
    {
        this.confirmButton = new SoftKeyCommand(Strings.get(71));
        this.confirmView = new ItemSelector();
        this.confirmView.setSelected(this.confirmButton);

        this.confirmView.listener = this;
        this.dialog = new AlertBox("", Strings.get(57), (byte)2);
        this.dialog.addChild(this.confirmView);
        GameCanvas.setScreen(this.dialog);
    }

    /**
     * Only the confirm button of the removal prompt acts. The listener is removed so no further
     * prompt appears, and the active stage is ended according to mode.
     */
    public final void handle(SoftKeyCommand command, ItemSelector source)
    {
        if (command == this.confirmButton) {
            FileSystemRegistry.removeFileSystemListener(this);
            switch (this.state.mode) {
            case 1:
                this.quiz.abort();
                break;
            case 2:
                this.playback.abort();
                break;
            case 3:
                this.board.endPlayback();
            }
        }
    }

    /**
     * Always goes to the quiz, whatever the mode.
     */
    public final void onCancelled()
    {
        this.quiz.abort();
    }

    /**
     * Unregisters the listener and drops the stage objects; state and gameResult are kept.
     */
    public final void release()
    {
        FileSystemRegistry.removeFileSystemListener(this);
        this.board = null;
        this.quiz = null;
        this.playback = null;
        this.highScores = null;
    }

    private void markStart()
    {
        this.startTime = System.currentTimeMillis();
    }

    private long elapsedMillis() {
        return System.currentTimeMillis() - this.startTime;
    }

    /**
     * A session counts as busy whenever mode is nonzero.
     */
    public final boolean isBusy()
    {
        if (this.state.mode != 0) {
            return true;
        }
        return false;
    }

    /**
     * Marks the session as ended in storage, because status 1 makes runTask refuse the record.
     * mainMenu must already be set, since nothing here assigns it.
     */
    public final void resetState()
    {
        this.state.status = 1;
        this.state.mode = 0;
        RecordStorage.getInstance();
        RecordStorage.writeSessionByte(this.state);
        RecordStorage.getInstance().saveSessionState(this.state);
        this.mainMenu.buildList();
    }
}
