package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Table of the five best scores, highest first, with "---" marking an empty entry, plus the
 * player's name.
 */
public final class SaveTable implements Savable {
	public String[] names = new String[5];
	public short[] scores = new short[5];
	private int[] recordIds = new int[5];
	public String playerName;
	public int insertIndex;

	public SaveTable() {
		for (int i = 0; i < 5; ++i) {
			this.names[i] = new String("---");
		}

		this.playerName = Strings.get(77);
	}

	/**
	 * A score must be strictly higher than the fifth entry; a tie does not enter the table.
	 */
	public final boolean isHighScore(int score) {
		return score > this.scores[4];
	}

	/**
	 * Inserts below all higher scores, so equal scores go ahead of older ones. It returns the
	 * record id of the entry pushed off the end, or 0 while a "---" entry is left.
	 */
	public final int insertScore(String name, short score, int recordId) {
		this.insertIndex = 4;
		int slot = 0;

		while (true) {
			if (slot < this.scores.length) {
				if (this.scores[slot] > score) {
					++slot;
					continue;
				}

				this.insertIndex = slot;
			}

			// from here on slot holds the record id of the entry pushed out, or 0 while a free entry remains
			slot = this.recordIds[4];
			int i = 0;

			while (true) {
				if (i < 5) {
					if (this.names[i].equalsIgnoreCase("---")) {
						slot = 0;
					} else {
						++i;
						continue;
					}
				}

				// Shifts the entries below the insert point down by one; the last entry is
				// dropped.
				for (i = this.scores.length - 1; i > this.insertIndex; --i) {
					this.names[i] = this.names[i - 1];
					this.scores[i] = this.scores[i - 1];
					this.recordIds[i] = this.recordIds[i - 1];
				}

				this.names[this.insertIndex] = name;
				this.scores[this.insertIndex] = score;
				this.recordIds[this.insertIndex] = recordId;
				return slot;
			}
		}
	}

	public final int getRecordId(int index) {
		return this.recordIds[index];
	}

	/**
	 * Writes five name, score and record id triples, then the player name. readFrom must read the
	 * same order; an IOException stops it silently.
	 */
	public final void writeTo(DataOutputStream out) {
		try {
			for (int i = 0; i < 5; ++i) {
				out.writeUTF(this.names[i]);
				out.writeShort(this.scores[i]);
				out.writeInt(this.recordIds[i]);
			}

			out.writeUTF(this.playerName);
		} catch (IOException e) {
		}

	}

	public final void readFrom(DataInputStream in) {
		try {
			for (int i = 0; i < 5; ++i) {
				this.names[i] = in.readUTF();
				this.scores[i] = in.readShort();
				this.recordIds[i] = in.readInt();
			}

			this.playerName = in.readUTF();
		} catch (IOException e) {
		}

	}
}
