/*
 * Holds a session's status, mode and storage id. writeTo and readFrom carry only mode and then
 * storeId, one byte each, so status, which starts at 1, is not part of this record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SessionState implements Savable
{
    public byte status = 1;

    public byte mode;

    public byte storeId;

    public final void writeTo(DataOutputStream out)
    {
        try {
            out.writeByte(this.mode);
            out.writeByte(this.storeId);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void readFrom(DataInputStream in)
    {
        try {
            this.mode = in.readByte();
            this.storeId = in.readByte();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
