package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two lamps: left green means a match, right red means a miss, and grey means neither.
 */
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
     * true gives a green left lamp; false gives a red right lamp. The other lamp is always grey.
     */
    public void setLamp(boolean first)
    {
        if (first)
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
     * resetLamps or setLamp must have run first, or the lamp images are null. The background uses
     * anchor 20 (TOP|LEFT) and the lamps are centred.
     */
    public void paintLamps (Graphics drawGraphics)
    {
        drawGraphics.setColor(0);
        drawGraphics.drawImage(this.lampBackground, 130, 39, 20);
        drawGraphics.setColor(16777215);
        drawGraphics.drawImage(this.leftLamp,141, 50, 3);
        drawGraphics.drawImage(this.rightLamp, 161, 50, 3);
    }
}
