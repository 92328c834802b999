/*
 * Keeps up to 25 distinct paths in insertion order, compared without regard to case. It writes
 * them as an int count followed by one UTF string each, and readFrom reads them back in the same
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class PathList implements Savable {
	private String[] items = new String[25];

	public int count = 0;

	/**
	 * Returns false and changes nothing when the list is full or already holds the path in any
	 * letter case.
	 */
	public final boolean add(final String path) {
		if (count == 25)
			return false;

		if (contains(path)) {
			return false;
		}

		items[count] = path;
		count++;
		return true;
	}

	public final void remove(final String path) {
		for (int i = 0; i < count; i++)
			if (items[i].equalsIgnoreCase(path)) {
				// Shifts the later entries down one slot to close the gap; only the first match is
				// removed.
				final int remaining = count - i - 1;
				int moved = 0;
				int j = i;
				while (moved < remaining) {
					items[j] = items[j + 1];
					++moved;
					++j;
				}
				count--;
				break;
			}
	}

	public final boolean contains(final String path) {
		boolean found = false;
		for (int i = 0; i < count; i++) {
			if (items[i].equalsIgnoreCase(path)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public final void removeMissingFiles() {
		FileConnection fileConnection = null;
		for (int i = 0; i < count; i++) {
			final String path;
			// Only file URLs are checked, and other entries are kept as they are.
			if ((path = items[i]).startsWith("file:///")) {
				try {
					try {
						fileConnection = (FileConnection) Connector.open(path, Connector.READ);
						// A path that doesn't exist, or whose check throws, is removed.
						if (!fileConnection.exists()) {
							remove(path);
							// remove moved the next path into slot i, so i steps back to check
							// that path too.
							--i;
						}
					} catch (Exception ex) {
						remove(path);
						--i;
					}
				} finally {
					try {
						if (fileConnection != null) {
							fileConnection.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public final String[] toArray() {
		final String[] array = new String[count];
		System.arraycopy(items, 0, array, 0, count);
		return array;
	}

	public final void writeTo(final DataOutputStream out) {
		try {
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				out.writeUTF(items[i]);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void readFrom(final DataInputStream in) {
		try {
			count = in.readInt();
			for (int i = 0; i < count; i++) {
				items[i] = in.readUTF();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
