/*
 * A contract for objects stored as records in a data stream: readFrom must read fields in the
 * order that writeTo writes them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface Savable {
    void writeTo(DataOutputStream dataOutputStream);

    void readFrom(DataInputStream dataInputStream);
}
