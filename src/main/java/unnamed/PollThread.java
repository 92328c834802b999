/*
 * A background thread that calls the game's tick every 400 ms while a refresh is pending, and
 * stops by itself once the game reaches state 4. Creating an instance resets the idle timer, marks
 * a refresh pending and starts polling at once.
 */
package unnamed;

public final class PollThread extends Thread {
    /**
     * Declared volatile so that writes from other threads are seen by the loop.
     */
    public volatile boolean refreshPending;
    public MusicMemoryGame owner;
    private volatile boolean running = false;

    public void requestRefresh() {
        this.refreshPending = true;
    }

    public PollThread(MusicMemoryGame owner){
        GameController.resetIdleTimer();
        this.owner = owner;
        this.refreshPending = true;
        this.enable();
        this.start();
    }

    private void enable() {
        this.running = true;
    }

    public void halt() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            if (this.refreshPending){
                // The state check comes before tick, so no tick runs in state 4.
                if (this.owner.state == 4){
                    this.refreshPending = false;
                    this.running = false;
                    return;
                }
                this.owner.tick();
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                }
            }
        }
    }

}
