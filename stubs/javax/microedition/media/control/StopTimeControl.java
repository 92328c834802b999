// Stand-in for JSR-135's javax.microedition.media.control.StopTimeControl (only setStopTime), which MicroEmulator lacks.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface StopTimeControl extends Control {

    /**
     * Makes a started player stop by itself, posting "stoppedAtTime", once its media time
     * (microseconds) reaches stopTime; Long.MAX_VALUE clears it. Returns the stop time set.
     */
    long setStopTime(long stopTime);
}
