package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full screen shown on the game canvas. The canvas passes it the paint, key and life-cycle
 * calls; subclasses override only what they need.
 */
public abstract class Screen {

    public boolean visible;

    public abstract void paint(Graphics g);

    public void paintAll(Graphics g) {
        paint(g);
    }

    /**
     * Subclasses that override onShow or onHide must call super, or visible goes stale.
     */
    public void onShow() {
        visible = true;
    }

    public void onHide() {
        visible = false;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Press and release are forwarded to handleKey and handleRelease, so subclasses override those
     * instead.
     */
    public void onKeyPressed(int keyCode) {
        handleKey(keyCode);
    }

    public void onKeyReleased(int keyCode) {
        handleRelease(keyCode);
    }

    public void handleKey(int keyCode) {
    }

    public void handleRelease(int keyCode) {
    }
}
