package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BoardState implements Savable {

    public int    version;
    public int    width;
    public int    height;
    public int    count;
    public byte   flags;
    public byte[] bufferA;
    public byte[] bufferB;
    public byte[] bufferC;
    public int    length;
    public int    seed;
    public int    mode;
    public int    checksum;

    /**
     * Layout: flags, four ints, length, length bytes of A and B, three ints, then length bytes of
     * C; readFrom must follow the same order.
     */
    public final void writeTo(DataOutputStream output) {
        try {
            output.writeByte(flags);
            output.writeInt(version);
            output.writeInt(width);
            output.writeInt(height);
            output.writeInt(count);
            output.writeInt(length);
            // Each buffer must hold at least length bytes, otherwise write throws before anything
            // after it is saved.
            output.write(bufferA, 0, length);
            output.write(bufferB, 0, length);
            output.writeInt(seed);
            output.writeInt(mode);
            output.writeInt(checksum);
            output.write(bufferC, 0, length);
            output.flush();
        } catch (IOException ex) {
            // Write errors are ignored
        }
    }

    public final void readFrom(DataInputStream input) {
        try {
            flags = input.readByte();
            version = input.readInt();
            width = input.readInt();
            height = input.readInt();
            count = input.readInt();
            length = input.readInt();
            // length comes from the stream unchecked; a negative value throws
            // NegativeArraySizeException, which this catch does not handle.
            bufferA = new byte[length];
            input.readFully(bufferA, 0, length);
            bufferB = new byte[length];
            bufferC = new byte[length];
            input.readFully(bufferB, 0, length);
            seed = input.readInt();
            mode = input.readInt();
            checksum = input.readInt();
            input.readFully(bufferC, 0, length);
        } catch (IOException ex) {
            // Read errors are ignored
        }
    }
}
