package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saved board progress. Errors are swallowed, so a failed read leaves the fields read so far
 * updated and the rest unchanged.
 */
public final class BoardState implements Savable {

    public int    elapsedSeconds;
    public int    moves;
    public int    mismatches;
    public int    cursor;
    public byte   level;
    public byte[] pairIds;
    public byte[] cardTypes;
    public byte[] pairCells;
    public int    cardCount;
    public int    flippedIndex;
    public int    pairsLeft;
    public int    score;

    /**
     * Layout: level, four ints, cardCount, cardCount bytes of pairIds and cardTypes, three ints, then
     * cardCount bytes of pairCells; readFrom must follow the same order.
     */
    public final void writeTo(DataOutputStream output) {
        try {
            output.writeByte(level);
            output.writeInt(elapsedSeconds);
            output.writeInt(moves);
            output.writeInt(mismatches);
            output.writeInt(cursor);
            output.writeInt(cardCount);
            // Each buffer must hold at least cardCount bytes, otherwise write throws before anything
            // after it is saved.
            output.write(pairIds, 0, cardCount);
            output.write(cardTypes, 0, cardCount);
            output.writeInt(flippedIndex);
            output.writeInt(pairsLeft);
            output.writeInt(score);
            output.write(pairCells, 0, cardCount);
            // The flush pushes the whole record out before the caller goes on.
            output.flush();
        } catch (IOException ex) {
            // Write errors are ignored
        }
    }

    public final void readFrom(DataInputStream input) {
        try {
            level = input.readByte();
            elapsedSeconds = input.readInt();
            moves = input.readInt();
            mismatches = input.readInt();
            cursor = input.readInt();
            cardCount = input.readInt();
            // cardCount comes from the stream unchecked; a negative value throws
            // NegativeArraySizeException, which this catch does not handle.
            pairIds = new byte[cardCount];
            input.readFully(pairIds, 0, cardCount);
            cardTypes = new byte[cardCount];
            // pairCells is allocated here but filled only at the end, after the three ints, to
            // match the write order.
            pairCells = new byte[cardCount];
            input.readFully(cardTypes, 0, cardCount);
            flippedIndex = input.readInt();
            pairsLeft = input.readInt();
            score = input.readInt();
            input.readFully(pairCells, 0, cardCount);
        } catch (IOException ex) {
            // Read errors are ignored
        }
    }
}
