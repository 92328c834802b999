package unnamed;

/**
 * Plain holder of one saved track: its path, its title, the file's last-modified time and the
 * start offset of its clip in microseconds.
 */
public final class SavedTrack {
	public String path;
	public String title;
	public long lastModified;
	public long startOffset;

	public SavedTrack() {
	}

	public SavedTrack(String path, String title, long lastModified, long startOffset) {
		this.path = path;
		this.title = title;
		this.lastModified = lastModified;
		this.startOffset = startOffset;
	}
}
