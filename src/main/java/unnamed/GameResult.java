package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * total is not saved. It is rebuilt as count + extra on read and wraps to short.
 */
public final class GameResult implements Savable {
    public byte flags;
    public short count;
    public String name;
    public int timestamp;
    public short extra;
    public short total;
    public byte version;

    public GameResult() {
        this.name = new String();
    }

    /**
     * I/O errors are swallowed, so the record may be written only in part.
     */
    public final void writeTo(DataOutputStream out) {
        try {
            out.writeByte(this.flags);
            out.writeShort(this.count);
            out.writeUTF(this.name);
            out.writeInt(this.timestamp);
            out.writeShort(this.extra);
        } catch (IOException e) {
            ;
        }

    }

    /**
     * If a read fails part way, the later fields keep their old values, but total is still
     * recomputed.
     */
    public final void readFrom(DataInputStream in) {
        try {
            this.flags = in.readByte();
            this.count = in.readShort();
            this.name = in.readUTF();
            this.timestamp = in.readInt();
            this.extra = in.readShort();
        } catch (IOException e) {
            ;
        }

        this.total = (short)(this.count + this.extra);
    }
}
