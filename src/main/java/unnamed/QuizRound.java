package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One quiz round over the playlist. For each track in order it plays the track and offers five
 * titles, one of them correct. An answer is only scored while state is 4.
 */
public final class QuizRound
{
    private GameSession game;
    private QuestionScreen screen;    // handles displaying the questions and the user input

    public String[] tracks;          // the music track names
    private SoundLibrary playlist;    // the music filesystem

    private String[] choices; // possible choices to be presented to the user
    private int correctIndex; // the correct choice index
    public byte trackIndex;  // current track index
    private Player player;

    private short score;      // user score, in time bonus points
    private byte hits;        // how many correct moves
    public int state;
    public int mode;        // state restored from a saved game
    private boolean vibrate;  // should vibrate on correct moves?
    private Random random;
    private MediaSettings settings;
    private int[] choiceIndices;

    public boolean finished;

    public QuizRound (GameSession game)
    {
        this.game = game;
        this.screen = new QuestionScreen(this);
        choices = new String[5];
        random = new Random();
        settings = MediaSettings.getInstance();
        choiceIndices = new int[5];
        // 99 marks an empty choice slot; restore shows such a slot as an empty string.
        for (int i=0;i<5;i++)
            choiceIndices[i] = 99;
    }

    public final void init()
    {
        trackIndex = 0;
        correctIndex = 0;
        score = 0;
        hits = 0;
        playlist = game.playlist;
        tracks = playlist.getTitles();
        playlist.getStartOffsets();
        // The choices must be drawn before screen.start shows them.
        pickChoices();
        screen.start(choices);
        vibrate = settings.isVibrationOn();
        finished = false;
    }

    public final void restore(QuizState record)
    {
        trackIndex = record.trackIndex;
        score = record.score;
        hits = record.hits;

        mode = record.state;

        vibrate = settings.isVibrationOn();
        correctIndex = 0;

        playlist = game.playlist;
        tracks = playlist.getTitles();
        playlist.getStartOffsets();

        // Modes 3 and 4 were saved mid-question, so the same five choices, remaining count and
        // correct slot are restored instead of drawn anew.
        if ((mode == 4) || (mode == 3))
        {
            // The record's array is taken over, not copied, so later clearChoice calls change it.
            choiceIndices = record.choiceIndices;
            for (int i=0;i<5;i++)
            {
                choices[i] = (choiceIndices[i] == 99) ? "" : tracks[choiceIndices[i]];
            }
            
            screen.start(choices);
            screen.remaining = record.remaining;
            correctIndex = record.correctIndex;
        }
        else
        {
            // Modes 1 and 5 were saved between questions, and the stored index is the last played
            // track.
            if ((mode == 1) ||
                (mode == 5))
            {
                trackIndex ++; // continue from next
                pickChoices();
                screen.start(choices);
            }
        }

        finished = false;
    }

    public final void begin()
    {
        state = 3;
        GameCanvas.setScreen(screen);
    }

    public final synchronized void pause()
    {
        // Mode 2 was saved with the whole list played, so the game ends here.
        if (mode == 2)
        {
            finishGame();
        }
        else
        {
            // When state is already 4 this returns before finished is set.
            if (state == 4)
                return;

            state = 4;
            screen.startTimer();
            playCurrent();
        }

        finished = true;
    }

    public final synchronized void resume()
    {
        if (state == 4) // already playing
        {
            return;
        }

        // state becomes 4 before the end-of-list check, so a second call returns at once.
        state = 4;

        // trackIndex reaches tracks.length only after every track has gone through playCurrent.
        if (trackIndex == tracks.length) // finished list, show the results
        {
            finishGame();
            return;
        }

        pickChoices(); // fill "choices" with answers and choose one correct

        // proceed with preparing for the answer
        boolean ok = playCurrent();

        // On failure playCurrent has already shown a message, so the question screen is not shown.
        if (ok)
        {
            GameCanvas.setScreen(screen);
        }
    }

    /**
     * trackIndex advances even when the player cannot be created or started, so a failed track is
     * skipped rather than retried.
     */
    private boolean playCurrent()
    {
        boolean ok = true;
        try
        {
            // The choices go on screen before the player is made, so they show even when playback
            // fails.
            screen.restore(choices, correctIndex);

            player = PlayerFactory.createPlayer(playlist.getPath(trackIndex), true);
            if (player != null)
            {
                player.prefetch();
                // A positive value is used as the start position; setMediaTime takes microseconds.
                long startTime = playlist.getStartOffset(trackIndex);
                if (startTime > 0)
                    player.setMediaTime(startTime);
                player.start();
            }
            else
            {
                ok = false;
                showMessage(Strings.get(112));
            }
        }
        catch (Exception ex)
        {
            ok = false;
            // A failed start still leaves state at 4, so the question can be answered or time out.
            state = 4;
            showMessage(Strings.get(29));
        }

        trackIndex++;
        return ok;
    }


    private void showMessage(String s)
    {
        screen.showMessage(s);
    }


    public final void retry()
    {
        stopPlayer();
        state = 1;
        GameCanvas.setKeyDelay(300);
        screen.showWrongAnswer();
    }

    public final void addScore(int answersLeft)
    {
        // the timer might fire at the same time as the answer; only one
        // thread may pass the state check below and save the score.

        synchronized (screen)
        {
            if (state == 4)
            {
                // Moving to 5 makes a second caller fail the check, so one answer is scored at
                // most once.
                state = 5;
                stopPlayer();
                if (vibrate)
                {
                    // Display.vibrate takes milliseconds.
                    GameController.getDisplay().vibrate(600);
                }
                // Each answer still listed is worth 4 points, e.g. 3 left adds 12.
                score += answersLeft * 4;
                hits++;
                GameCanvas.setKeyDelay(300);
                screen.showFinished();
            }
        }
    }

    public final void onTimeout()
    {
        stopPlayer();
        state = 1;
        GameCanvas.setKeyDelay(300);
        screen.showTimeout();
    }

    public final void goNext()
    {
        game.onTimeout();
    }


    public final QuizState saveState()
    {
        QuizState record = new QuizState();
        // The state is stored in the record's state field and comes back as mode in restore.
        record.state = state;
        // Only states 3 and 4 are mid-question. Other states store no choices, and restore draws
        // anew for them.
        if ((state == 4) ||
            (state == 3))
        {
            record.remaining = screen.remaining;
            // The array is shared with the record, not copied.
            record.choiceIndices = choiceIndices;
            record.correctIndex = correctIndex;
        }
        else
        {
            if ((state == 1) ||
                (state == 5))
            {
                // A finished list is saved as 2, so after a restore pause ends the game.
                if (trackIndex == tracks.length)
                {
                    // the whole list was played
                    record.state = 2;
                }
            }
        }

        record.hits = hits;
        record.score = score;

        // -1 because incremented already when played
        if (state == 3)
        {
            record.trackIndex = trackIndex;
        }
        else if (trackIndex != 0)
        {
            // trackIndex already points past the played track. At 0 nothing was played and
            // the record's trackIndex is left unset.
            record.trackIndex = (byte)(trackIndex - 1);
        }

        return record;
    }

    public final void fillResult(GameResult result)
    {
        result.hits = hits;
        result.quizScore = score;
        result.trackCount = game.trackCount();
    }

    public final void showGameOver()
    {
        stopPlayer();
        screen.pause();
        GameController.advanceState((short) 405, (short) 403);
    }

    public final void abort()
    {
        stopPlayer();
        screen.pause();

        if (state == 6)
        {
            GameController.advanceState((short) 10, GameController.state);
            return;
        }

        // In these three states abort leaves the controller state unchanged, so a repeated abort
        // does not move to 405 again.
        if ((GameController.state == 405) ||
            (GameController.state == 406) ||
            (GameController.state == 16))
        {
        }
        else
        {
            GameController.advanceState(
                (short) 405,
                GameController.state);
        }
    }

    public final void showFailure()
    {
        abort();
    }

    public final void update()
    {
        // retry, addScore and onTimeout set a key delay of 300; it is cleared here on each update.
        GameCanvas.setKeyDelay(0);
        switch (state)
        {
            case 1:
            {
                if (trackIndex == tracks.length) // finished list, show the results
                {
                    finishGame();
                    break;
                }

                pickChoices(); // fill "choices" with answers and choose one correct

                // proceed with preparing for the answer
                boolean ok = playCurrent();

                if (ok)
                {
                    // When no player could be made, state stays 1 while trackIndex has moved on,
                    // so the next update tries the following track.
                    state = 4;
                    GameCanvas.setScreen(screen);
                }

                break;
            }
            // finishGame sets state 2.
            case 2:
            {
                game.advanceMode();
                break;
            }
            case 5:
            {
                // playCurrent already advanced trackIndex, so the answered track is trackIndex -
                // 1.
                game.previewPair(trackIndex - 1);
                break;
            }
            case 6:
            {
                screen.pause();
                game.resetState();
                GameController.advanceState((short) 16,
                                                (short) 404);
                break;
            }
            default:
            {
                // any other state leaves the game screen
                screen.pause();
                GameController.advanceState((short) 405,
                                                (short) 404);
                break;
            }
        }
    }

    /**
     * Fills five distinct titles by random index. Uniqueness is by title, so two tracks with equal
     * titles count as one. At least five distinct titles are needed among the first trackCount
     * tracks, otherwise the loop does not end.
     */
    private void pickChoices()
    {
        int choiceCount = 5; // five choices always

        // use a hashtable to temporary for uniqueness testing
        Hashtable seenTitles = new Hashtable();

        int i = 0;
        while (seenTitles.size() < choiceCount) // loop until all choices are non null
        {
            // Only the first trackCount titles can be drawn, so a track beyond trackCount is
            // offered only as the correct answer.
            int pick =  Math.abs(random.nextInt()) % playlist.trackCount;
            // put returns null only for a title not yet seen, so i counts the distinct titles.
            if (seenTitles.put(tracks[pick], "") == null)
            {
                choices[i] = tracks[pick];
                choiceIndices[i] = pick;
                ++i;
            }
        }

        // choose the correct position and transplant track into it
        correctIndex = 0;
        boolean found = false;
        // trackIndex must be below tracks.length here. update and resume check this before
        // calling.
        String answer = tracks[trackIndex];
        // The correct title may already have been drawn, and then its slot is kept. Otherwise it
        // overwrites a random slot, e.g. slot 2 of the five.
        for (int k = 0; k < choices.length; k++)
        {
            if (choices[k].equals(answer))
            {
                found = true;
                correctIndex = k;
                break;
            }
        }
        if (!found)
        {
            // could not find the right answer in the list...
            correctIndex = Math.abs(random.nextInt()) % 5;
            // The answer was not among the five, so replacing one slot keeps all titles distinct.
            choices[correctIndex] = tracks[trackIndex];
            choiceIndices[correctIndex] = trackIndex;
        }

        // remaining answers count
        screen.remaining = choices.length;
    }


    private void finishGame()
    {
        stopPlayer();
        screen.pause();
        screen.showResult(score, hits, tracks.length);
        // State 2 makes the next update call game.advanceMode.
        state = 2;
    }

    /**
     * player is null on return, so a second call returns at once.
     */
    private synchronized void stopPlayer()
    {
        if (player == null)
        {
            return;
        }
        // Only a started player is stopped, but every player is deallocated and closed.
        if (player.getState() == Player.STARTED)
        {
            try
            {
                player.stop();
            }
            catch (MediaException e)
            {
            }
        }
        player.deallocate();
        player.close();
        player = null;
    }

    public final int getCountdownSeconds()
    {
        return game.countdownSeconds();
    }

    public final void clearChoice(int slot)
    {
        // A cleared slot is saved as 99, and a restore shows it as an empty choice.
        choiceIndices[slot] = 99;
    }
}
