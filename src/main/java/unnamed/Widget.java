/*
 * A base class for on-screen elements: it holds a bounding box and a focus flag, and its key and
 * paint hooks do nothing and return false by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    public int left;
    public int top;
    public int width;
    public int height;

    public boolean focused;

    public boolean isVisible()
    {
        return true;
    }

    public boolean onKeyPress(int keyCode)
    {
        return false;
    }

    public boolean onKeyRelease(int keyCode)
    {
        return false;
    }

    public void paintWidget(Graphics g){}

    public void layout()
    {
    }

    /**
     * layout runs after all four fields are stored, so an override sees the new bounds.
     */
    public final void setBounds(int left, int top, int width, int height)
    {
        this.left   = left;
        this.top    = top;
        this.width  = width;
        this.height = height;
        this.layout();
    }

    public void focus()
    {
        this.focused = true;
    }

    public void unfocus()
    {
        this.focused = false;
    }
}
