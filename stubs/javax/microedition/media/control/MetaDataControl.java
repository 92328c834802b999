// Stand-in for JSR-135's javax.microedition.media.control.MetaDataControl (only getKeyValue), which MicroEmulator lacks.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {

    /** The media's value for the key (e.g. "title"), or null when it has none. */
    String getKeyValue(String key);
}
