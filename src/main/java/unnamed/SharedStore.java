package unnamed;

/**
 * Lazily created single instances shared by every caller.
 */
public final class SharedStore {

	private static AlertBox shared;
	private static TextScreen sharedPair;
	
    public static AlertBox getShared() {
        if (shared == null)
            shared = new AlertBox("");
        return shared;
    }

    /**
     * The shared list is cleared on every fetch.
     */
    public static TextScreen getSharedPair() {
        if (sharedPair == null)
            sharedPair = new TextScreen("", "");
        sharedPair.setTitle("");
        sharedPair.setText("");
        return sharedPair;
    }
}
