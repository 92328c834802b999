/*
 * Holds a quiz round's progress and writes or reads it as one record: an int, a byte, a short, a
 * byte, two ints and five choice ints, which is 36 bytes. Any exception prints a stack trace, and
 * the fields not yet handled keep their values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class QuizState implements Savable {

    public int   state;
    public short score;
    public int   correctIndex;
    public int   remaining;
    public byte  trackIndex;
    public byte  hits;
    public int[] choiceIndices;

    public QuizState() {
        // Five choice slots, each starting at 99 (empty) until a saved record is read.
        choiceIndices = new int[5];
        for (int i = 0; i < choiceIndices.length; i++) {
            choiceIndices[i] = 99;
        }
    }

    public final void writeTo(DataOutputStream out) {
        try {
            out.writeInt(state);
            out.writeByte(trackIndex);
            out.writeShort(score);
            out.writeByte(hits);
            out.writeInt(correctIndex);
            out.writeInt(remaining);

            // Always five entries, matching the constructor's array; readFrom fills the same five
            // in the same order.
            for (int i = 0; i < 5; i++) {
                out.writeInt(choiceIndices[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void readFrom(DataInputStream in) {
        try {
            state = in.readInt();
            trackIndex = in.readByte();
            score = in.readShort();
            hits = in.readByte();
            correctIndex = in.readInt();
            remaining = in.readInt();

            // If the record is cut short, the slots not yet read keep 99.
            for (int i = 0; i < 5; i++) {
                choiceIndices[i] = in.readInt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
