package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class QuizState implements Savable {

    public int   score;
    public short timeLeft;
    public int   bonus;
    public int   moves;
    public byte  difficulty;
    public byte  level;
    public int[] bestTimes;

    public QuizState() {
        // Five best-time slots, each starting at 99 until a saved record is read.
        bestTimes = new int[5];
        for (int i = 0; i < bestTimes.length; i++) {
            bestTimes[i] = 99;
        }
    }

    public final void writeTo(DataOutputStream out) {
        try {
            // Field order here must match readFrom exactly; the stream has no tags, so any change
            // breaks older saves.
            out.writeInt(score);
            out.writeByte(difficulty);
            out.writeShort(timeLeft);
            out.writeByte(level);
            out.writeInt(bonus);
            out.writeInt(moves);

            for (int i = 0; i < 5; i++) {
                out.writeInt(bestTimes[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void readFrom(DataInputStream in) {
        try {
            score = in.readInt();
            difficulty = in.readByte();
            timeLeft = in.readShort();
            level = in.readByte();
            bonus = in.readInt();
            moves = in.readInt();

            for (int i = 0; i < 5; i++) {
                bestTimes[i] = in.readInt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
