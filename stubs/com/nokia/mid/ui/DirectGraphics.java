// Stand-in for Nokia UI API's com.nokia.mid.ui.DirectGraphics (only the polygon methods).
package com.nokia.mid.ui;

public interface DirectGraphics {

    /**
     * Outlines the closed polygon of nPoints points taken from xPoints[xOffset..] and
     * yPoints[yOffset..] in the 0xAARRGGBB colour argbColor.
     */
    void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    /** Fills that polygon in the 0xAARRGGBB colour argbColor. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
