package com.velrerix.mguess;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameController;

/**
 * MIDlet entry point; the game controller is created once on the first startApp and reused on
 * every later resume.
 */
public class MGuessMIDlet extends MIDlet {

    private GameController game;

    public void startApp() {
        try {
            // Only the first start builds and starts the game; later calls just clear the pause
            // flag below.
            if (game == null) {
                game = new GameController(this);
                game.startGame();
            }
            // I reactivate the suspended Game
            game.paused = false;
        } catch (Exception e) {
            // Any failure while starting or resuming ends the application instead of leaving it
            // half started.
            quit();
        }
    }

    public void pauseApp() {
        // I set pause, the game resumes from startApp
        if (game != null) {
            game.paused = true;
        }
    }

    public void destroyApp(boolean unconditional) {
        // The screen is reset before the state change, so this runs even if game is still null.
        GameCanvas.resetScreen();
        try {
            // Switch to the exit state -99
            game.paused = false;
            // An exception here, including game being null, is swallowed so destroyApp never
            // throws.
            GameController.advanceState((short) -99, GameController.state);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * Close the application
     */
    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
