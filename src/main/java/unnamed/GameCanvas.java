/*
 * Full-screen canvas that holds one active Screen at a time and forwards painting and key events
 * to it. setScreen switches screens and remembers the last non-dialog screen, so while a dialog is
 * current, paint draws that screen first, shades it and then draws the dialog on top. A key press
 * is dropped when it comes sooner than keyDelay after the last accepted one. The fonts and the
 * mirrored flag are fixed once, when the class loads.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    /**
     * Set once when the class loads, from text 118, in the static block.
     */
    private static final boolean mirrored;

    /**
     * True while no repaint is pending. requestRepaint clears it and paint sets it back, so
     * requests made during a paint are dropped.
     */
    public boolean needsRepaint;

    public static final Font boldFont;

    public static final Font smallBoldFont;

    public static final Font plainFont;

    public static int screenWidth;

    public static int screenHeight;

    private static Screen currentScreen;

    /**
     * The last non-dialog screen that was left; it is drawn behind the current screen whenever a
     * dialog is current.
     */
    private static Screen previousScreen;

    private static boolean dialogShown;

    private static Display display;

    /**
     * Set by the constructor; show and the static screen calls depend on the constructor having
     * run.
     */
    private static GameCanvas instance;

    public long lastKeyTime;

    /**
     * Static and so shared by all canvases, while lastKeyTime belongs to each canvas.
     */
    public static long keyDelay;

    public GameCanvas(Display newDisplay) throws Exception
    {
        this.needsRepaint = true;
        display = newDisplay;
        // Full-screen mode is set first so that getWidth and getHeight report the full-screen
        // size.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        instance = this;
    }

    public static Display getDisplay()
    {
        return display;
    }

    public static void show()
    {
        display.setCurrent(instance);
    }

    /**
     * Leaving a dialog does not overwrite previousScreen, so a dialog opened after another dialog
     * still sits over the same screen. For example, going from the menu to a dialog sets
     * previousScreen to the menu and hands it to an AlertBox, and a second dialog keeps the menu.
     * onHide goes to previousScreen whenever it is set, and after a dialog that is the screen
     * beneath it rather than the dialog.
     */
    public static void setScreen(Screen screen)
    {
        if (!(currentScreen instanceof Dialog))
            previousScreen = currentScreen;
        if (screen instanceof Dialog) {
            dialogShown = true;
            if ((screen instanceof AlertBox)) {
                ((AlertBox)screen).setBackgroundScreen(previousScreen);
            }
        }
        else
        {
            dialogShown = false;
        }
        currentScreen = screen;
        if (previousScreen != null) {
            previousScreen.onHide();
        }
        currentScreen.onShow();
    }

    public final void requestRepaint()
    {
        if (this.needsRepaint) {
            this.needsRepaint = false;
            repaint();
            // serviceRepaints blocks until paint has run, so the frame is drawn by the time this
            // returns.
            serviceRepaints();
        }
    }

    public final void paint(Graphics graphics)
    {
        try {
            if (isShown()) {
                // The order matters: the backdrop screen first, then the shade, then the dialog
                // over both.
                if (dialogShown) {
                    if (previousScreen != null) {
                        previousScreen.paintAll(graphics);
                    }
                    drawBackground(graphics);
                }
                if (currentScreen != null)
                    currentScreen.paintAll(graphics);
            }
        }
        finally {
            // This is in finally so that a paint which throws still lets the next request through.
            this.needsRepaint = true;
        }
    }

    public final void keyPressed(int keyCode)
    {
        // Example with keyDelay 200: a press accepted at 1000 ms blocks presses until 1200 ms.
        // Dropped presses don't restart the wait, because lastKeyTime is set only after a press
        // has been handled.
        if (System.currentTimeMillis() - this.lastKeyTime < keyDelay) {
            return;
        }
        currentScreen.onKeyPressed(keyCode);
        this.lastKeyTime = System.currentTimeMillis();
    }

    public static void setKeyDelay(long delay) {
        keyDelay = delay;
    }

    public final void keyRepeated(int keyCode) {
        // Repeats of a held key go to the screen's onKeyReleased handler.
        currentScreen.onKeyReleased(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void showNotify()
    {
    }

    public final void hideNotify() {
        // Pauses the current screen whenever the canvas leaves the display.
        currentScreen.onPause();
    }

    public static void resetScreen() {
        // Destroys and then pauses the current screen, which stays current afterwards.
        currentScreen.onDestroy();
        currentScreen.onPause();
    }

    // Shades the screen behind a dialog, leaving the bottom 25 pixels untouched.
    private static void drawBackground(Graphics graphics)
    {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The corners are (0,0), (w,0), (w,h-25) and (0,h-25), so on a 240x320 screen the shade
        // reaches down to y 295. DirectGraphics reads the color as ARGB, so the alpha in
        // overlayColor sets how much of the screen beneath shows through.
        int[] xs = new int[4];
        xs[0] = 0;
        xs[1] = (xs[0] + screenWidth);
        xs[2] = xs[1];
        xs[3] = xs[0];
        int[] ys = new int[4];
        ys[0] = 0;
        ys[1] = ys[0];
        ys[2] = (screenHeight - 25);
        ys[3] = ys[2];

        directGraphics.fillPolygon(xs, 0, ys, 0, 4, Theme.overlayColor);
    }

    public static boolean isMirrored()
    {
        return mirrored;
    }

    static
    {
        int mirrorSetting = 0;
        try {
            // The mirrored layout is on only when text 118 parses to exactly 1; a value that does
            // not parse leaves it off.
            mirrorSetting = Integer.parseInt(Strings.get(118));
        } catch (NumberFormatException e) {
        }

        mirrored = mirrorSetting == 1;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
