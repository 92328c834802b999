/*
 * Stores three on/off options and saves or loads them as three booleans in one fixed order, so
 * readFrom must read data written by writeTo. I/O errors are printed and swallowed, so a short
 * read leaves the remaining flags at their previous values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class OptionFlags
    implements Savable
{
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public boolean backlightEnabled;

    public OptionFlags() {
        super();
    }

    public final void writeTo(DataOutputStream out)
    {
        try {
            out.writeBoolean(soundEnabled);
            out.writeBoolean(vibrationEnabled);
            out.writeBoolean(backlightEnabled);
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

    public final void readFrom(DataInputStream in)
    {
        try {
            soundEnabled = in.readBoolean();
            vibrationEnabled = in.readBoolean();
            backlightEnabled = in.readBoolean();
        } catch(IOException e) {
			e.printStackTrace();
		}
    }

}
