// Stand-in for Nokia UI API's com.nokia.mid.ui.DirectUtils (only getDirectGraphics).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    private DirectUtils() {
    }

    /** A DirectGraphics that draws through the given Graphics (its clip and translation apply). */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new PolygonPainter(g);
    }
}
