package unnamed;

/**
 * Plain holder of one saved track, with a title, an artist and start and end times as long values.
 */
public final class SavedTrack {
	public String title;
	public String artist;
	public long startTime;
	public long endTime;

	public SavedTrack() {
	}

	public SavedTrack(String title, String artist, long startTime, long endTime) {
		this.title = title;
		this.artist = artist;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
