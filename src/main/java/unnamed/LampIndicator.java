/*
 * Draws two status lamps on a background plate. The left lamp turns green for a matched pair, the
 * right lamp turns red for a miss, and resetLamps puts both back to grey. The two lamp fields are
 * only assigned loaded images, so setting a lamp is just an assignment and all drawing happens in
 * paintLamps.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LampIndicator
{
    private Image leftLamp;
    private Image rightLamp;
    private Image greyLamp;
    private Image redLamp;
    private Image greenLamp;
    private Image lampBackground;

    public LampIndicator()
    {
        try
        {
            this.redLamp = Image.createImage("/images/ind_red.png");
            this.greenLamp = Image.createImage("/images/ind_green.png");
            this.greyLamp = Image.createImage("/images/ind_grey.png");
            this.lampBackground = Image.createImage("/images/indi_bg.png");
        }
        catch (IOException e)
        {
            ;
        }
    }

    public void resetLamps()
    {
        this.leftLamp = this.greyLamp;
        this.rightLamp = this.greyLamp;
    }

    /**
     * true gives a green left lamp and a grey right one; false gives a grey left lamp and a red
     * right one, so only one lamp shows a colour at a time.
     */
    public void setLamp(boolean matched)
    {
        if (matched)
        {
            this.leftLamp = this.greenLamp;
            this.rightLamp = this.greyLamp;
        }
        else
        {
            this.leftLamp = this.greyLamp;
            this.rightLamp = this.redLamp;
        }
    }

    /**
     * resetLamps or setLamp must have run first, or the lamp images are null. The background is
     * anchored at its top left and the lamps are centred.
     */
    public void paintLamps (Graphics g)
    {
        g.setColor(0);
        g.drawImage(this.lampBackground, 130, 39, Graphics.TOP | Graphics.LEFT);
        g.setColor(16777215);
        // The lamp centres sit 20px apart at y 50, over the plate drawn from x 130.
        g.drawImage(this.leftLamp,141, 50, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(this.rightLamp, 161, 50, Graphics.HCENTER | Graphics.VCENTER);
    }
}
