/*
 * Single background thread that sleeps 100 ms and calls awaitIdle, then reads GameController.state
 * and runs the work tied to that state. Each case calls transition with 1 first and does its work
 * only when that returns true. Most handlers run on the GameController passed to the first
 * getInstance call. The loop stops once state is -99 or lower.
 */
package unnamed;

public final class TickerThread extends AsyncTask {

    private GameController   game;
    private static TickerThread instance;

    private TickerThread(GameController game) {
        this.game = game;
        start();
    }

    /**
     * Only the first call creates and starts the thread; later calls return it and ignore their
     * argument. Synchronization stops two first calls from starting two threads.
     */
    public static synchronized TickerThread getInstance(GameController game) {
        if (instance == null) {
            instance = new TickerThread(game);
        }
        return instance;
    }

    public final void run() {
        // Runs until the game reaches the exit state -99
        while (GameController.state > -99) {
            try {
                // The sleep sets the polling rate, so a new state is noticed at least 100 ms after
                // it is set.
                Thread.sleep(100L);
                awaitIdle();
            } catch (InterruptedException ex) {
                // Interruption is ignored
            }
            // States not listed here do nothing, and the loop polls again.
            switch (GameController.state) {
                case 1:
                    // State 1 calls complete instead of a GameController method.
                    if (transition((byte) 1)) {
                        complete();
                    }
                    break;
                case 52:
                    if (transition((byte) 1)) {
                        game.runStorageTask();
                    }
                    break;
                case 57:
                    if (transition((byte) 1)) {
                        game.initGameScreen();
                    }
                    break;
                case 59:
                    if (transition((byte) 1)) {
                        game.commitBrowserSelection();
                    }
                    break;
                case 104:
                    if (transition((byte) 1)) {
                        game.searchBrowserFolder();
                    }
                    break;
                case 114:
                    if (transition((byte) 1)) {
                        game.searchBrowserFiles();
                    }
                    break;
                case 117:
                    if (transition((byte) 1)) {
                        game.readBrowserFile();
                    }
                    break;
                case 121:
                    if (transition((byte) 1)) {
                        game.reloadBrowserFolder();
                    }
                    break;
                case 124:
                    if (transition((byte) 1)) {
                        game.flushBrowserFile();
                    }
                    break;
                case 136:
                    if (transition((byte) 1)) {
                        game.refreshBrowserRoots();
                    }
                    break;
                case 138:
                    if (transition((byte) 1)) {
                        game.openBrowserRoot();
                    }
                    break;
                case 401:
                    if (transition((byte) 1)) {
                        game.startStorage();
                    }
                    break;
                // States 406 and 459 share one handler, as 445 and 457 do below.
                case 406:
                case 459:
                    if (transition((byte) 1)) {
                        game.resumeStorage();
                    }
                    break;
                case 413:
                    if (transition((byte) 1)) {
                        // applySettings is called statically, unlike the other handlers, which run
                        // on the stored game.
                        GameController.applySettings();
                    }
                    break;
                case 441:
                    if (transition((byte) 1)) {
                        game.reloadAppLists();
                    }
                    break;
                case 445:
                case 457:
                    if (transition((byte) 1)) {
                        game.handleAppSave();
                    }
                    break;
                case 447:
                    if (transition((byte) 1)) {
                        game.handleAppPlay();
                    }
                    break;
            }
        }
    }
}
