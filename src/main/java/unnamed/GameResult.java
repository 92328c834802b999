/*
 * Holds one game's result and saves it as a record. writeTo writes hits, quizScore, timeText,
 * moves and boardScore in that order, and readFrom reads them back in the same order before
 * rebuilding total. trackCount is neither written nor read. An IOException on either side is
 * swallowed, so a failed read keeps whichever fields were read before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * total is not saved. It is rebuilt as quizScore + boardScore on read and wraps to short.
 */
public final class GameResult implements Savable {
    public byte hits;
    public short quizScore;
    public String timeText;
    public int moves;
    public short boardScore;
    public short total;
    public byte trackCount;

    public GameResult() {
        this.timeText = new String();
    }

    /**
     * Changing this order breaks records read back by readFrom.
     */
    public final void writeTo(DataOutputStream out) {
        try {
            out.writeByte(this.hits);
            out.writeShort(this.quizScore);
            out.writeUTF(this.timeText);
            out.writeInt(this.moves);
            out.writeShort(this.boardScore);
        } catch (IOException e) {
            ;
        }

    }

    public final void readFrom(DataInputStream in) {
        try {
            this.hits = in.readByte();
            this.quizScore = in.readShort();
            this.timeText = in.readUTF();
            this.moves = in.readInt();
            this.boardScore = in.readShort();
        } catch (IOException e) {
            ;
        }

        this.total = (short)(this.quizScore + this.boardScore);
    }
}
