package unnamed;

/**
 * One entry of the folder browser. fileType picks its icon: 0 the game's tracks, 1 the memory
 * card, 2 a folder, 3 MP3 or another file, 4 MIDI, 5 AAC, 6 M4A, 7 WMA. marked means the folder is
 * marked for the music search.
 */
public final class Path {

    public static String soundsRoot = Strings.get(9);

    public String path;
    public String shortName;
    public int fileType;
    public boolean marked;

    public Path(String path, String label) {
        this.path = path;
        String name = path.toUpperCase();
        if (path.equals("/sounds/")) {
            fileType = 0;
        } else if (name.equals("FILE:///E:/")) {
            fileType = 1;
        } else if (path.endsWith("/")) {
            fileType = 2;
        } else if (name.endsWith(".MID")) {
            fileType = 4;
        } else if (name.endsWith(".AAC")) {
            fileType = 5;
        } else if (name.endsWith(".M4A")) {
            fileType = 6;
        } else if (name.endsWith(".WMA")) {
            fileType = 7;
        } else {
            fileType = 3;
        }
        if (label != null) {
            shortName = label;
        } else {
            // The last segment, without the slash that ends a folder.
            String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            shortName = trimmed.substring(trimmed.lastIndexOf('/') + 1);
        }
    }
}
