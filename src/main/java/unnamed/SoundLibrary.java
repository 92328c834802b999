/*
 * Holds a fixed-capacity list of music tracks, each with a path, title, modification time and
 * random start offset, and checks each track by opening a media Player on it. addTrack validates
 * and appends a new file. After readFrom restores the saved list, loadTracks re-verifies every
 * entry and removes those that fail. The active count is mirrored into the attached
 * PlaylistIndicator, and paths containing "E:/" are counted for hasMemoryCardTracks. writeTo and
 * readFrom always handle exactly maxTracks records in the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;

public final class SoundLibrary implements Savable {

	/**
	 * Only the first trackCount slots hold live tracks; removeTrack shifts later entries down to
	 * keep them contiguous.
	 */
	private SavedTrack[] tracks;
	public int trackCount;
	public int maxTracks;
	
	private PlaylistIndicator indicator; // callback
	private int memoryCardCount;
	private Random random;
	
	public static boolean skipWma = true;

	/**
	 * Used to cut the file name from a device path when no title metadata exists.
	 */
	private static char separator = System.getProperty("file.separator").charAt(0);

	public SoundLibrary(int maxTracks, 
			PlaylistIndicator indicator) {
		this.maxTracks = maxTracks;
		tracks = new SavedTrack[this.maxTracks];

		trackCount = 0;

		this.indicator = indicator;
	}

	public final void attachIndicator(PlaylistIndicator indicator) {
		this.indicator = indicator;
		this.indicator.activeCount = trackCount;
	}

	/**
	 * Returns 0 when the track is added and -1 for a path or title already present. It returns -2
	 * when the track is shorter than 10 seconds (getDuration is in microseconds). It returns -3
	 * when the player cannot be created or any other exception occurs, including a full array, and
	 * -5 when even the bundled theme fails to prefetch.
	 */
	public final byte addTrack(String filename) {
		if (containsPath(filename)) {
			return -1;
		}

		Player player = PlayerFactory.createPlayer(filename, false);
		if(player == null) return -3;

		try {
			player.prefetch();

			String title = readTitle(player, filename);
			if (containsTitle(title)) {
				return -1;
			}

			long duration = player.getDuration();
			if (duration < 10000000) {
				return -2;
			}

			long startOffset = randomOffset(duration, filename);
			long modified = readModified(filename);
			tracks[trackCount] = new SavedTrack(filename, title, modified, startOffset);
			trackCount++;

			if (filename.indexOf("E:/") != -1) {
				memoryCardCount++;
			}

			// The indicator is left unchanged while the music chooser is busy.
			if (!MusicChooser.getInstance().busy) {
				indicator.activeCount = trackCount;
			}
		} catch (MediaException e) {
			// After a MediaException the failed player is released and the bundled theme is
			// prefetched; whichever player is left is released in finally.
			player.deallocate();
			player.close();
			player = null;
			
			try {
				player = PlayerFactory.createPlayer("/sounds/theme.mid", false);
				player.prefetch();
			} catch(MediaException e2) {
				return -5;
			} catch(Exception e2) { }
			
			return -3;
		} catch (Exception e) {
			return -3;
		} finally {
			if (player != null) {
				player.deallocate();
				player.close();
				System.gc();
			}
		}

		return 0;
	}

	/**
	 * A -5 from any track aborts at once; other failures remove the track. Returns 0 only when all
	 * maxTracks slots are still filled afterwards, otherwise -3.
	 */
	public final byte loadTracks() {
		try {
			for (int count = 0; count < trackCount; ++count) {
				byte result = verifyTrack(tracks[count], count);
				if(result == -5) return result;
				if (result != 0) {
					removeTrack(count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}

		if (trackCount == maxTracks) {
			return 0;
		}

		return -3;
	}

	private void removeTrack(int index) {
		String path = tracks[index].path;
		if (path.indexOf("E:/") != -1) {
			memoryCardCount--;
		}

		for (int count = index; count < (trackCount - 1); count++) {
			tracks[count] = tracks[count + 1];
		}

		trackCount--;
		indicator.activeCount = trackCount;
	}

	public final String[] getTitles() {
		// Reads every slot up to maxTracks, so every slot must hold a track; the same holds for
		// getPaths and getStartOffsets.
		String[] titles = new String[maxTracks];

		for (int count = 0; count < tracks.length; count++) {
			titles[count] = tracks[count].title;
		}

		return titles;
	}

	public final String[] getPaths() {
		String[] paths = new String[maxTracks];

		for (int count = 0; count < tracks.length; count++) {
			paths[count] = tracks[count].path;
		}

		return paths;
	}

	public final long[] getStartOffsets() {
		long[] times = new long[maxTracks];
		for (int count = 0; count < times.length; count++) {
			times[count] = tracks[count].startOffset;
		}

		return times;
	}

	public final long getStartOffset(int idx) {
		return tracks[idx].startOffset;
	}

	public final String getPath(int idx) {
		return tracks[idx].path;
	}

	/**
	 * Works like addTrack but for a stored entry: a title shared with any other entry, or a
	 * duration under 10 seconds, gives -3, and on success the title is refreshed from the file.
	 */
	private byte verifyTrack(SavedTrack track, int idx) {
		Player player = PlayerFactory.createPlayer(track.path, false);
		if(player == null) return -3;

		try {
			player.prefetch();

			String title = readTitle(player, track.path);

			boolean exists = false;
			for (int count = 0; count < trackCount; ++count) {
				if (tracks[count].title.equals(title) && count != idx) {
					exists = true;
					break;
				}
			}

			if (exists) {
				return -3;
			}

			long duration = player.getDuration();
			if (duration < 10000000) {
				return -3;
			}

			track.title = title;
		} catch (MediaException e) {
			player.deallocate();
			player.close();
			player = null;
			
			try {
				player = PlayerFactory.createPlayer("/sounds/theme.mid", false);
				player.prefetch();
			} catch(MediaException e2) {
				return -5;
			} catch(Exception e2) { }
			
			return -3;
		} catch (Exception e) {
			return -3;
		} finally {
			if (player != null) {
				player.deallocate();
				player.close();
			}
		}

		return 0;
	}

	private static String readTitle(Player player, String path) throws Exception {
		/**
		 * Obtain the title of the file from its metadata; if it does not exist, use
		 * the file name instead.
		 */
		MetaDataControl metaData = null;
		String title = null;
		if ((metaData = (MetaDataControl) player.getControl("MetaDataControl")) != null) {
			title = metaData.getKeyValue("title");
		}

		if (title == null || title.trim().length() == 0) {
			if(path.startsWith("/sounds/")) {
				title = path.substring(path.lastIndexOf('/') + 1);
			} else {
				title = path.substring(path.lastIndexOf(separator) + 1);
			}
		} else {
			title = title.trim();
		}

		return title;
	}

	private long randomOffset(long trackDuration, String filename) {

		// wma files always start from the beginning
		if(skipWma) 
			 if(filename.toUpperCase().endsWith(".WMA")) return 0;
		
		random = new Random(System.currentTimeMillis());
		// The offset leaves at least 10 seconds to play: for a 25,000,000 microsecond track, max
		// is 15,000,000 and the absolute remainder falls in 0 to 14,999,999. A duration of exactly
		// 10 seconds returns 0.
		long max = trackDuration - 10000000;
		long result = 0;
		
		if(max == 0) return result;
		
		for(;;) {
			result = Math.abs(random.nextLong() % max);
			if(result < max) break;
		}
		
		return result;
	}

	private static long readModified(String path) throws IOException, Exception {
		// bundled sounds have no modification time
		if(path.startsWith("/sounds/")) return 0;

		FileConnection fc = null;
		long lastModified = 0;
		try {
			try {
				// When plain read access raises SecurityException, the open is retried with the
				// dec+play DRM parameter appended.
				fc = (FileConnection) Connector.open(path, Connector.READ);
			} catch(SecurityException s) {
				fc = (FileConnection) Connector.open(path + "?drm=dec+play", Connector.READ);
			}
			lastModified = fc.lastModified();
			
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e2) {
				}
			}
		}

		return lastModified;
	}

	/**
	 * Each record is written as path, lastModified, title and startOffset, matching readFrom; an
	 * IOException stops writing silently.
	 */
	public final void writeTo(DataOutputStream os) {
		try {
			for (int idx = 0; idx < maxTracks; ++idx) {
				SavedTrack track = tracks[idx];
				os.writeUTF(track.path);
				os.writeLong(track.lastModified);
				os.writeUTF(track.title);
				os.writeLong(track.startOffset);
			}
		} catch (IOException e) {
		}
	}

	public final void readFrom(DataInputStream is) {
		try {
			for (int idx = 0; idx < maxTracks; ++idx) {
				SavedTrack track = new SavedTrack();
				track.path = is.readUTF();
				track.lastModified = is.readLong();
				track.title = is.readUTF();
				track.startOffset = is.readLong();

				tracks[idx] = track;
				// trackCount is incremented from its current value, so readFrom expects an empty
				// library.
				trackCount++;

				if (track.path.indexOf("E:/") != -1) {
					memoryCardCount++;
				}
			}
		} catch (IOException e) {
		}
	}

	private boolean containsPath(String filename) {
		boolean result = false;
		for (int count = 0; count < trackCount; ++count) {
			if (tracks[count].path.equals(filename)) {
				result = true;
				break;
			}
		}

		return result;
	}

	private boolean containsTitle(String title) {
		boolean result = false;
		for (int count = 0; count < trackCount; ++count) {
			if (tracks[count].title.equals(title)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Sets the count directly without touching the array or memoryCardCount, and mirrors it to the
	 * indicator.
	 */
	public final void setCount(int count) {
		trackCount = count;
		indicator.activeCount = trackCount;
	}

	public final boolean hasMemoryCardTracks() {
		boolean result = true;
		if(memoryCardCount == 0) {
			result = false;
		}

		return result;
	}
}
