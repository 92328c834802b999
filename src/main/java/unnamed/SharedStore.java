/*
 * Lazily creates one AlertBox and one TextScreen and returns the same instances every time. The
 * text screen's title and text are cleared on each request, so callers share it.
 */
package unnamed;

public final class SharedStore {

	private static AlertBox shared;
	private static TextScreen sharedTextScreen;
	
    public static AlertBox getSharedAlert() {
        if (shared == null)
            shared = new AlertBox("");
        return shared;
    }

    public static TextScreen getSharedTextScreen() {
        if (sharedTextScreen == null)
            sharedTextScreen = new TextScreen("", "");
        sharedTextScreen.setTitle("");
        sharedTextScreen.setText("");
        return sharedTextScreen;
    }
}
