// Part of the stand-in for Nokia UI API's DirectGraphics: paints its polygons into an ARGB image
// drawn through the Graphics, so the colour's alpha blends and the Graphics' clip and translation apply.
package com.nokia.mid.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PolygonPainter implements DirectGraphics {

    private final Graphics g;

    PolygonPainter(Graphics g) {
        if (g == null) {
            throw new NullPointerException();
        }
        this.g = g;
    }

    public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        if (nPoints <= 0 || (argbColor >>> 24) == 0) {
            return;
        }
        // The outline covers pixel columns minX..maxX and rows minY..maxY, both ends included.
        int[] box = box(xPoints, xOffset, yPoints, yOffset, nPoints, 1);
        if (box == null) {
            return;
        }
        int left = box[0], top = box[1], w = box[2], h = box[3];
        int[] buf = new int[w * h];
        for (int i = 0; i < nPoints; i++) {
            int j = (i + 1) % nPoints;
            line(buf, w, h, xPoints[xOffset + i] - left, yPoints[yOffset + i] - top,
                    xPoints[xOffset + j] - left, yPoints[yOffset + j] - top, argbColor);
        }
        paint(buf, left, top, w, h);
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        if (nPoints <= 0 || (argbColor >>> 24) == 0) {
            return;
        }
        // A pixel is filled when its centre lies inside the polygon (even-odd rule).
        int[] box = box(xPoints, xOffset, yPoints, yOffset, nPoints, 0);
        if (box == null) {
            return;
        }
        int left = box[0], top = box[1], w = box[2], h = box[3];
        int[] buf = new int[w * h];
        double[] crossings = new double[nPoints];
        for (int row = 0; row < h; row++) {
            double y = top + row + 0.5;
            int k = 0;
            for (int i = 0; i < nPoints; i++) {
                int j = (i + 1) % nPoints;
                int x0 = xPoints[xOffset + i], y0 = yPoints[yOffset + i];
                int x1 = xPoints[xOffset + j], y1 = yPoints[yOffset + j];
                if ((y0 < y) != (y1 < y)) {
                    crossings[k++] = x0 + (y - y0) * (x1 - x0) / (y1 - y0);
                }
            }
            Arrays.sort(crossings, 0, k);
            for (int c = 0; c + 1 < k; c += 2) {
                // Columns whose centre x + 0.5 lies in [crossings[c], crossings[c + 1]).
                int from = Math.max(0, (int) Math.ceil(crossings[c] - 0.5) - left);
                int to = Math.min(w, (int) Math.ceil(crossings[c + 1] - 0.5) - left);
                for (int x = from; x < to; x++) {
                    buf[row * w + x] = argbColor;
                }
            }
        }
        paint(buf, left, top, w, h);
    }

    /**
     * The polygon's bounding box (extended by extra pixels to the right and bottom) cut to the
     * Graphics' clip, as {left, top, width, height}; null when nothing of it can show.
     */
    private int[] box(int[] xs, int xOffset, int[] ys, int yOffset, int n, int extra) {
        int minX = xs[xOffset], maxX = minX, minY = ys[yOffset], maxY = minY;
        for (int i = 1; i < n; i++) {
            minX = Math.min(minX, xs[xOffset + i]);
            maxX = Math.max(maxX, xs[xOffset + i]);
            minY = Math.min(minY, ys[yOffset + i]);
            maxY = Math.max(maxY, ys[yOffset + i]);
        }
        int left = Math.max(minX, g.getClipX());
        int top = Math.max(minY, g.getClipY());
        int right = Math.min(maxX + extra, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(maxY + extra, g.getClipY() + g.getClipHeight());
        if (right <= left || bottom <= top) {
            return null;
        }
        return new int[] { left, top, right - left, bottom - top };
    }

    /** Bresenham's line from (x0, y0) to (x1, y1), both ends included, skipping pixels off the buffer. */
    private static void line(int[] buf, int w, int h, int x0, int y0, int x1, int y1, int argb) {
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            if (x0 >= 0 && x0 < w && y0 >= 0 && y0 < h) {
                buf[y0 * w + x0] = argb;
            }
            if (x0 == x1 && y0 == y1) {
                return;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private void paint(int[] buf, int left, int top, int w, int h) {
        Image image = Image.createRGBImage(buf, w, h, true);
        g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
    }
}
