package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen with the background image, a title line at the top and the soft key bar at the bottom.
 * The soft keys get the first look at every key press.
 */
public abstract class BaseScreen extends Screen {

    public SoftKeyBar commandBar;
    private String title;

    public BaseScreen() {
        commandBar = new SoftKeyBar();
        // No adapter yet, so the bar's texts are empty strings.
        commandBar.setAdapter(null);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Attaches the selector's commands to this screen's soft keys.
     */
    public final void addChild(ItemSelector selector) {
        // The selector's owner and the bar's adapter are set together, so each side of the pair
        // points at the other.
        selector.owner = commandBar;
        commandBar.setAdapter(selector);
    }

    public void paintAll(Graphics g) {
        if (Theme.backgroundImage != null) {
            g.drawImage(Theme.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (title != null) {
            g.setFont(Theme.boldFont);
            g.setColor(Theme.textColor);
            // The title is cut to the screen width less a 10 px margin on each side, matching the
            // x of 10 used below.
            String text = TextWrapper.truncateWithEllipsis(title, GameCanvas.screenWidth - 20, Theme.boldFont);
            // The mirrored layout anchors the title at the right edge.
            if (GameCanvas.isMirrored()) {
                g.drawString(text, GameCanvas.screenWidth - 10, 20, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(text, 10, 20, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Screen content is drawn after the background and title and before the bar, so the bar
        // stays on top.
        paint(g);
        // A screen behind a dialog is hidden; the bar at the bottom then holds the dialog's keys.
        if (visible) {
            commandBar.paint(g);
        }
    }

    public void onKeyPressed(int keyCode) {
        // onKey returns true when the bar consumed the key; only keys it did not consume reach
        // handleKey.
        if (!commandBar.onKey(keyCode)) {
            handleKey(keyCode);
        }
    }
}
