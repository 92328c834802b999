/*
 * Holds the player's options and stores them as one fixed record through the Savable writeTo and
 * readFrom pair. The constructor's defaults stay in place for any field that is never read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSettings implements Savable {

    public boolean   soundOn;
    public boolean   vibrateOn;
    public byte      volume;
    public byte      level;
    public boolean   showHints;
    public boolean[] unlocked;

    /**
     * Defaults: sound, vibration and hints on, volume 1, level 0 and all four entries
     * unlocked.
     */
    public GameSettings() {
        soundOn = true;
        vibrateOn = true;
        volume = (byte) 1;
        level = 0;
        showHints = true;
        unlocked = new boolean[4];
        unlocked[0] = true;
        unlocked[1] = true;
        unlocked[2] = true;
        unlocked[3] = true;
    }

    /**
     * Each boolean and byte takes one byte, so a record is nine bytes in this order. readFrom must
     * read them in the same order.
     */
    public final void writeTo(DataOutputStream output) {
        try {
            output.writeBoolean(soundOn);
            output.writeBoolean(vibrateOn);
            output.writeByte(volume);
            output.writeByte(level);
            output.writeBoolean(showHints);
            // The count is fixed at four to match the constructor's array, so only the first four
            // entries are written.
            for (int i = 0; i < 4; i++) {
                output.writeBoolean(unlocked[i]);
            }
        } catch (IOException ex) {
            // Write errors are ignored
        }
    }

    public final void readFrom(DataInputStream input) {
        try {
            soundOn = input.readBoolean();
            vibrateOn = input.readBoolean();
            volume = input.readByte();
            level = input.readByte();
            showHints = input.readBoolean();
            // Reads into the existing array, so it relies on the constructor having built four
            // entries. If the stream ends early, the IOException is swallowed and the fields not
            // yet read keep their earlier values.
            for (int i = 0; i < 4; i++) {
                unlocked[i] = input.readBoolean();
            }
        } catch (IOException ex) {
            // Read errors are ignored
        }
    }
}
