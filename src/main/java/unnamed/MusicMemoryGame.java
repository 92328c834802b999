/*
 * Runs a memory game in which each card plays a 5-second slice of an audio track, and the two
 * halves of one track form a pair. start, or restoreState for a saved board, loads tracks from the
 * session playlist, applies the difficulty table and lays out the board view; start then shuffles
 * cards into cells. onCardTapped plays the first card of a pair and compares the second with it,
 * while PollThread calls tick to count down the time limit. All pairs matched leads to finish, and
 * running out of time leads to a timeout result. pairsLeft and elapsedMillis are static, so they
 * are shared by every instance, and the state field (0 reset, 1 running, 2 previewing, 3 preview
 * skipped, 4 or 5 playback failed) steers handleStateChange.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.StopTimeControl;

public final class MusicMemoryGame {

    private MediaSettings settings;
    private GameSession gameSession;
    private BoardScreen view;

    /**
     * A shuffled permutation of cell indices; slots 2k and 2k+1 hold the two cells of pair k,
     * which startPreview reads.
     */
    private byte[] pairCells;

    /**
     * One row per cell: [0] is the pair id, and [1] is 1 for the first half of the clip or 2 for
     * the second. The id is set to emptySlot once the pair is matched.
     */
    public int[][] cards;

    private int elapsedSeconds;

    private Player player;

    /**
     * True while one card is face up and waiting for its partner; the next tap on a different cell
     * resolves the pair.
     */
    private boolean busy;

    private int moves;
    private int mismatches;

    /**
     * Play time in milliseconds, set again at each match; tick adds GameController.getIdleTime()
     * to it to get elapsedSeconds.
     */
    private static int elapsedMillis;

    private String[] mediaUris;
    private String[] labels;
    /**
     * Track start offsets in microseconds, the unit Player.setMediaTime uses, indexed by pair id
     * like mediaUris and labels.
     */
    private long[] clipStarts;

    private byte difficulty;
    private byte gridColumns;
    private byte gridRows;
    public int timeLimit;

    private static int pairsLeft;

    private PollThread ticker;
    private Timer timer;

    /**
     * Cell of the card currently face up; it is valid only while busy is true.
     */
    private int flippedIndex;
    private boolean vibrateEnabled;

    private int remainingSeconds;
    private int cellSpacing;

    public int score; // game score

    public byte emptySlot = -1;

    public int state;

    /**
     * Time text template whose mm/MM and ss/SS placeholders formatTime fills in.
     */
    private static String timeTemplate = Strings.get(39);
    /**
     * Shared scratch space for formatMinutes and formatSeconds; each clears it before writing and
     * returns a String snapshot, so the two results don't interfere.
     */
    public StringBuffer buffer = new StringBuffer();

    // Scoring configuration loaded from difficulty level
    private int timeBonusRate;

    private int penaltyRate;
    private int matchBonus;

    public MusicMemoryGame(GameSession gameSession) {
        this.gameSession = gameSession;
        settings = MediaSettings.getInstance();
        this.view = new BoardScreen(this);
    }

    /**
     * configureDifficulty must run before remainingSeconds copies timeLimit, and layoutGrid before
     * shuffleCards, because the shuffle size comes from view.cellCount.
     */
    public final void start() {
        SoundLibrary library = gameSession.playlist;
        mediaUris = library.getPaths();
        labels = library.getTitles();
        clipStarts = library.getStartOffsets();
        pairsLeft = library.maxTracks;

        difficulty = MediaSettings.getInstance().getLevel();
        configureDifficulty(difficulty);
        
        remainingSeconds = timeLimit;
        elapsedMillis = 0;
        moves = 0;
        mismatches = 0;
        score = 0;

        String timeStr = formatTime(remainingSeconds);
        this.view.layoutGrid(this.gridColumns, this.gridRows, this.cellSpacing, timeStr);
        shuffleCards(view.cellCount);
    }

    public final void restoreState(BoardState session) {
        difficulty = session.level;
        // The difficulty is applied first so that timeLimit, the grid size and the scoring rates
        // are in place before the saved counters are used.
        configureDifficulty(difficulty);

        SoundLibrary library = gameSession.playlist;
        labels = library.getTitles();
        mediaUris = library.getPaths();
        clipStarts = library.getStartOffsets();

        pairsLeft = session.pairsLeft;

        final int len = session.cardCount;
        byte[] ids = session.pairIds;
        byte[] types = session.cardTypes;
        this.pairCells = new byte[len];

        for (int i = 0; i < len; ++i) {
            this.pairCells[i] = session.pairCells[i];
        }

        if (this.cards == null || this.cards.length != len) {
            this.cards = new int[len][2];
        }

        this.moves = session.moves;
        this.mismatches = session.mismatches;
        // The saved value is in seconds. For example, 120 s saved at level 1 (limit 400) gives 280
        // remaining, then elapsedMillis 120000 and elapsedSeconds 120.
        elapsedMillis = session.elapsedSeconds;
        this.remainingSeconds = timeLimit - elapsedMillis;
        elapsedMillis *= 1000;
        this.elapsedSeconds = elapsedMillis / 1000;
        this.score = session.score;
        this.flippedIndex = session.flippedIndex;

        String timeStr = formatTime(remainingSeconds);
        view.layoutGrid(gridColumns, gridRows, cellSpacing, timeStr);
        // Counts matched cells from the cells that are not in a remaining pair: 16 cells with 3
        // pairs left gives (8 - 3) * 2 = 10 matched indices, collected below from the cells marked
        // emptySlot.
        int matchedCount = (view.cellCount / 2 - pairsLeft) * 2;
        int[] matched = new int[matchedCount];
        int idx = 0;
        for (int i = 0; i < len; ++i) {
            this.cards[i][0] = ids[i];
            cards[i][1] = types[i];
            if (cards[i][0] == emptySlot) {
                matched[idx++] = i; // index of matched card
            }
        }

        // A board saved with no pairs left ends at once instead of being shown.
        if (pairsLeft == 0) {
            finish();
        } else {
            view.markCells(session.cursor, matched);
        }
    }

    /**
     * Card rows are narrowed to bytes, which holds because ids are below 128 and types are 1 or 2.
     * pairCells is assigned by reference, so the saved state and this game share that array.
     */
    public final BoardState saveState() {
        final int len;

        byte[] idByte = new byte[len = cards.length];
        byte[] typeByte = new byte[len];

        for (int i = 0; i < len; i++) {
            idByte[i] = (byte) cards[i][0];
            typeByte[i] = (byte) cards[i][1];
        }

        BoardState session = new BoardState();
        session.pairIds = idByte;
        session.cardTypes = typeByte;
        session.cardCount = len;
        session.moves = moves;
        session.mismatches = mismatches;
        session.cursor = this.view.cursor;
        session.elapsedSeconds = elapsedSeconds;
        session.flippedIndex = flippedIndex;
        session.level = difficulty;
        session.pairsLeft = pairsLeft;
        session.pairCells = pairCells;
        session.score = score;
        return session;
    }

    public final void exit() {
        this.state = 0;
        this.view.reset();
        GameCanvas.setScreen(this.view);
    }

    /**
     * Synchronized, and it starts a ticker only when the game is not already running, so repeated
     * calls don't create a second PollThread.
     */
    public final synchronized void begin() {
        if (pairsLeft == 0) { // all pairs matched
            finish();
            return;
        }

        if (this.state != 1) { // if not already running
            this.state = 1;
            view.highlightCursor();
            ticker = new PollThread(this);
        }
    }

    /**
     * Pair p occupies shuffled slots 2p and 2p+1. Those two cells are highlighted, then playback
     * pauses after 3000 ms unless the preview was skipped (state 3).
     */
    public final void startPreview(int pair) {
        int slot = pair * 2;

        this.view.highlight(pairCells[slot], pairCells[slot + 1]);
        state = 2;
        timer = new Timer();
        new TimerTask() {
            public final void run() {
                if (state != 3) {
                    gameSession.resumeQuiz();
                }
            }
        };
        // The task cancels its own timer and resumes the quiz unless skipPreview has moved the
        // state to 3 in the meantime.
        timer.schedule(new TimerTask() {
            public final void run() {
                timer.cancel();
                if (state != 3) {
                    gameSession.resumeQuiz();
                }
            }
        }, 3000L);
        GameCanvas.setScreen(view);
    }

    public final void tick() {
        // For example, elapsedMillis 60000 plus 2500 idle ms gives 62 s; at level 1 that shows 338
        // s remaining.
        elapsedSeconds = (int) (elapsedMillis + GameController.getIdleTime()) / 1000;

        remainingSeconds = timeLimit - elapsedSeconds;
        view.timeText = formatTime(remainingSeconds);
        // At the limit, input is locked before the player and ticker stop, so no tap can start a
        // clip during the timeout result.
        if (elapsedSeconds >= timeLimit) {
            view.busy = true; // lock input
            releasePlayer();
            stopAll();
            gameSession.showTimeoutResult(); // time expired
        }
    }

    public static int getPairsLeft() {
        return pairsLeft;
    }

    /**
     * The time bonus is added and the mismatch penalty subtracted, with a floor of 0. For example,
     * at level 1 a score of 20 after 100 s and 5 mismatches becomes 20 + 300*2 - 5*4 = 600.
     */
    public final void fillResult(GameResult result) {
        score += (timeLimit - elapsedSeconds) * timeBonusRate;
        score -= mismatches * penaltyRate;
        if (score < 0) {
            score = 0;
        }
        result.boardScore = (short) score;
        result.timeText = formatTime(elapsedSeconds);
        result.moves = moves;
    }

    /**
     * Taps on a locked view or on a matched cell are ignored. The first tap plays a card; a second
     * tap on a different cell resolves the pair, and tapping the face-up card again does nothing.
     */
    public final void onCardTapped(int idx) {
        if (view.busy) {
            return;
        }

        if (cards[idx][0] == emptySlot) {
            return;
        }
        if (!busy) {
            view.updateIndicator();
            playCard(idx);
        } else {
            if (idx != flippedIndex) {
                // The pending state is cleared before comparing, so the next tap starts a new pair
                // whether or not this one matched.
                busy = false;
                if (view.busy) {
                    return;
                }
                if (tryMatch(idx)) {
                    if (vibrateEnabled) {
                        GameController.getDisplay().vibrate(500);
                    }
                    cards[idx][0] = emptySlot;
                    cards[flippedIndex][0] = emptySlot;
                    view.flashPair(flippedIndex, idx);
                    --pairsLeft;
                } else {
                    // On a mismatch only the first card is hidden; the second was compared without
                    // being shown.
                    view.hideCell(flippedIndex);
                }
            }
        }
    }

    public static void abort() {
        GameController.advanceState((short) 405, (short) 403);
    }

    public final void showMenu() {
        this.gameSession.onTimeout();
    }

    /**
     * Stops play and moves the controller to state 405 from its current state, unless it is
     * already in 405, 406 or 16.
     */
    public final void endPlayback() {
        busy = false;
        stopAll();
        if (GameController.state != 405 && GameController.state != 406 && GameController.state != 16) {
            GameController.advanceState((short) 405, GameController.state);
        }
    }

    public final void handleStateChange() {
        switch (state) {
            case 1:
                GameSession.returnToMenu();
                break;
            case 2:
                timer.cancel();
                gameSession.resumeQuiz();
                break;
            case 4:
                gameSession.resetState();
                stopAll();
                GameController.advanceState((short) 16, (short) 404);
                break;
            default:
                stopAll();
                GameController.advanceState((short) 405, (short) 404);
                break;
        }
    }

    /**
     * Moving from 2 to 3 keeps the pending preview timer from resuming the quiz; outside a preview
     * this ends playback instead.
     */
    public final void skipPreview() {
        if (this.state == 2) {
            this.state = 3;
            this.gameSession.onCancelled();
        } else {
            this.endPlayback();
        }
    }

    /**
     * The ticker's pending refresh is cleared before halt, and the field is nulled so a later call
     * is a no-op.
     */
    private void stopAll() {
        releasePlayer();
        if (ticker != null) {
            ticker.refreshPending = false;
            ticker.halt();
            ticker = null;
        }
    }

    /**
     * Level table: 0 is a 3x4 grid with 500 s, 1 is 4x4 with 400 s, 2 is 4x5 with 300 s; harder
     * levels pay more per match and per second but cost more per mismatch. Any other level keeps
     * the previous values.
     */
    private void configureDifficulty(int level) {
        busy = false;
        vibrateEnabled = settings.isVibrationOn();
        switch (level) {
            case 0:
                this.gridColumns = 3;
                this.gridRows = 4;
                timeLimit = 500;
                cellSpacing = 16;
                matchBonus = 2;
                penaltyRate = 2;
                this.timeBonusRate = 1;
                break;
            case 1:
                this.gridColumns = 4;
                this.gridRows = 4;
                timeLimit = 400;
                cellSpacing = 10;
                matchBonus = 4;
                penaltyRate = 4;
                this.timeBonusRate = 2;
                break;
            case 2:
                this.gridColumns = 4;
                this.gridRows = 5;
                timeLimit = 300;
                cellSpacing = 8;
                matchBonus = 8;
                penaltyRate = 6;
                this.timeBonusRate = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a random permutation of 0..count−1 by rejection: a draw is kept only when isUnplaced
     * reports it absent. count must be at most 128 to fit in a byte. Slots 2k and 2k+1 of the
     * permutation then become the two halves of pair k. For example, with count 12 there are 6
     * pairs.
     */
    private void shuffleCards(int count) {
        this.pairCells = new byte[count];
        this.cards = new int[count][2];
        int i;

        for (i = 0; i < count; ++i) {
            this.pairCells[i] = -1; // clear all cards in deck
        }

        i = 0; // slot counter
        Random rng = new Random();

        while (i < count) { // fill the deck with a random permutation of 0..count-1
            byte cell = (byte) (Math.abs(rng.nextInt()) % count);
            if (this.isUnplaced(cell, count)) { // if cell is not already in deck
                this.pairCells[i++] = cell; // place cell at the next slot
            }
        }

        i = 0;
        int pairCount = count / 2;

        for (int k = 0; k < pairCount; ++k) { // assign pair k to two consecutive shuffled positions
            this.cards[this.pairCells[i]][0] = k; // pair id
            this.cards[this.pairCells[i]][1] = 1; // type: first
            ++i;
            this.cards[this.pairCells[i]][0] = k;
            this.cards[this.pairCells[i]][1] = 2; // type: second
            ++i;
        }
    }

    /**
     * Returns true when cell is not yet in the first len slots.
     */
    private boolean isUnplaced(int cell, int len) {
        for (int k = 0; k < len; ++k) {
            if (this.pairCells[k] == cell) {
                return false;
            }
        }
        return true;
    }

    private void playClip(String url, long startTime, long stopTime) {
        try {
            player = PlayerFactory.createPlayer(url, true);
            if (player == null) {
                view.showAlert(Strings.get(112));
            } else {
                player.prefetch();
                player.getDuration();
                if (startTime > 0L) {
                    player.setMediaTime(startTime);
                }

                ((StopTimeControl) player.getControl("StopTimeControl")).setStopTime(stopTime);
                // The player starts only after the seek and the StopTimeControl stop time are set,
                // so playback ends at the end of the slice. A MediaException sets state 5 and any
                // other exception state 4, the values handleStateChange tells apart.
                player.start();
            }
        } catch (MediaException e) {
            releasePlayer();
            state = 5; // error
            this.view.showAlert(Strings.get(29));
        } catch (Exception e) {
            releasePlayer();
            state = 4; // error
            this.view.showAlert(Strings.get(112));
        }
    }

    private void releasePlayer() {
        if (player == null) {
            return;
        }

        // Only a running player needs stop before it is deallocated and closed.
        if (player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }

        // The player is deallocated, closed and nulled so that a later release returns at once.
        player.deallocate();
        player.close();
        player = null;
    }

    /**
     * Every comparison counts as a move. A match adds matchBonus, cancels the ticker's pending
     * refresh, rounds the stored play time down to whole seconds and shows the track title; a miss
     * only counts a mismatch.
     */
    private boolean tryMatch(int idx) {
        releasePlayer();
        ++moves;
        if (cards[flippedIndex][0] == cards[idx][0]) {
            score += matchBonus;
            ticker.refreshPending = false;
            elapsedMillis = elapsedSeconds * 1000;
            showLabel(idx);
            return true;
        }
        ++mismatches;
        return false;
    }

    private void showLabel(int idx) {
        view.showMessage(this.labels[cards[idx][0]]);
    }

    /**
     * For example, a start offset of 30000000 µs plays 30 to 35 s for half 1 and 35 to 40 s for
     * half 2. busy is set even when the view is locked, but flippedIndex and the cell change only
     * when the clip is actually played.
     */
    private void playCard(int idx) {
        busy = true;
        long startTime = clipStarts[cards[idx][0]];
        long stopTime = 0L;
        switch (cards[idx][1]) {
            case 1:
                stopTime = startTime + 5000000L;
                break;
            case 2:
                startTime = startTime + 5000000L;
                stopTime = startTime + 5000000L;
                break;
        }
        if (view.busy) {
            return;
        }
        playClip(mediaUris[cards[idx][0]], startTime, stopTime);
        flippedIndex = idx;
        view.showCell(idx);
    }

    /**
     * Each placeholder takes zero-padded parts; for example, 125 s fills the minutes with "02" and
     * the seconds with "05".
     */
    private String formatTime(int totalSeconds) {
        String text = Strings.replace(timeTemplate, "mm", formatMinutes(totalSeconds));
        text = Strings.replace(text, "MM", formatMinutes(totalSeconds));
        text = Strings.replace(text, "ss", formatSeconds(totalSeconds));
        text = Strings.replace(text, "SS", formatSeconds(totalSeconds));
        return text;
    }

    private String formatMinutes(int totalSeconds) {
        int minutes = 0;
        buffer.delete(0, buffer.length());
        minutes = totalSeconds / 60;
        if (minutes < 10) {
            buffer.append("0");
        }

        buffer.append(minutes);
        return buffer.toString();
    }

    private String formatSeconds(int totalSeconds) {
        int seconds = 0;
        buffer.delete(0, buffer.length());
        seconds = totalSeconds % 60;
        if (seconds < 10) {
            buffer.append("0");
        }

        buffer.append(seconds);
        return buffer.toString();
    }

    public final int getCountdownSeconds() {
        return this.gameSession.countdownSeconds();
    }

    public final void finish() {
        stopAll();
        this.gameSession.showResult();
    }

    /**
     * begin must have created the ticker first; the idle timer is reset before the refresh request
     * so that tick starts from a fresh idle count.
     */
    public final void startGameplay(){
        GameController.resetIdleTimer();
        ticker.requestRefresh();
    }

    public static GameSession getGameSession(MusicMemoryGame game) {
        return game.gameSession;
    }
}
