package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Three boolean options persisted in a fixed order: sound, vibration, backlight.
 */
public final class OptionFlags
    implements Savable
{
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public boolean backlightEnabled;

    public OptionFlags() {
        super();
    }

    /**
     * Order must match readFrom; write errors are printed and ignored.
     */
    public final void writeTo(DataOutputStream dataoutputstream)
    {
        try {
            dataoutputstream.writeBoolean(soundEnabled);
            dataoutputstream.writeBoolean(vibrationEnabled);
            dataoutputstream.writeBoolean(backlightEnabled);
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * A short stream leaves the remaining flags at their previous values.
     */
    public final void readFrom(DataInputStream datainputstream)
    {
        try {
            soundEnabled = datainputstream.readBoolean();
            vibrationEnabled = datainputstream.readBoolean();
            backlightEnabled = datainputstream.readBoolean();
        } catch(IOException e) {
			e.printStackTrace();
		}
    }

}
