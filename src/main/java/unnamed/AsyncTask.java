package unnamed;

/**
 * A worker thread with a status byte: 0 idle, 1 running, 3 cancelled, 4 done, 5 failed. The state
 * machine starts work with transition(1), the work ends with complete() or fail(code), and the
 * result stays readable through pendingAction() until requestStop() resets it to idle.
 */
public abstract class AsyncTask extends Thread {

    /**
     * Static, so one value is shared by every task; each fail() overwrites it, whichever task
     * calls it.
     */
    private static byte lastFailCode;
    private byte status;
    private boolean cancelled;

    /**
     * Accepted only while idle.
     */
    public final synchronized boolean transition(byte newStatus) {
        if (status != 0) {
            return false;
        }
        status = newStatus;
        return true;
    }

    /**
     * While running this only asks the work to cancel and returns false; otherwise the task goes
     * back to idle and true is returned.
     */
    public final synchronized boolean requestStop() {
        if (status == 1) {
            cancelled = true;
            return false;
        }
        status = 0;
        cancelled = false;
        return true;
    }

    public final synchronized byte pendingAction() {
        if (status == 3 || status == 4 || status == 5) {
            return status;
        }
        return -1;
    }

    /**
     * Returns as soon as the status leaves 1; complete() and fail() call notifyAll to wake the
     * waiters.
     */
    public final synchronized void awaitIdle() throws InterruptedException {
        while (status == 1) {
            wait();
        }
    }

    public final synchronized void complete() {
        // A cancel requested during the run turns the result into 3 instead of 4.
        status = cancelled ? (byte) 3 : (byte) 4;
        notifyAll();
    }

    public final synchronized void fail(int code) {
        // Narrowed to a byte, so codes outside -128..127 wrap, e.g. 300 becomes 44.
        lastFailCode = (byte) code;
        status = 5;
        notifyAll();
    }

    public static byte getLastFailCode() {
        return lastFailCode;
    }

    public final synchronized void cancel() {
        cancelled = true;
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }
}
