/*
 * Draws one board card centred at a fixed point and picks its image from a state code. State 0
 * draws the back image and 1 the front image. State 2, set by both markSolved and markMatched,
 * reaches the default branch and draws no card at all. While the cell is highlighted the selection
 * image is drawn first, so the card sits on top of it. Each paint reads the board's model, and a
 * model in state 0 wipes the highlight. Images load per cell in the constructor, and a failed load
 * leaves them null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardCell
{
    private Image selectionImage;
    private Image backImage;
    private Image frontImage;
    private int posX;
    private int posY;
    private boolean highlighted;
    private int state;
    private final BoardScreen board;

    public BoardCell(BoardScreen board, BoardScreen owner, int posX, int posY)
    {
        this.board = board;
        this.posX = posX;
        this.posY = posY;
        this.state = 0;

        try
        {
            this.backImage = Image.createImage("/images/icon.png");
            this.frontImage = Image.createImage("/images/iconBase.png");
            this.selectionImage = Image.createImage("/images/iconSelection.png");
        }
        catch (IOException e)
        {
            ;
        }
    }

    public void paintCell(Graphics g)
    {
        // The highlight is cleared, not just skipped, so once state 0 ends the cell stays
        // unhighlighted until highlight() runs again.
        if (this.board.model.state == 0)
        {
            this.highlighted = false;
        }

        if (this.highlighted)
        {
            g.drawImage(this.selectionImage, this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER);
        }

        switch (this.state)
        {
            case 0:
                g.drawImage(this.backImage, this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 1:
                g.drawImage(this.frontImage, this.posX, this.posY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            default:
                return;
        }
    }

    public void highlight()
    {
        this.highlighted = true;
    }

    public void unhighlight()
    {
        this.highlighted = false;
    }

    public void showBack()
    {
        this.state = 0;
    }

    public void markSolved()
    {
        this.state = 2;
    }

    public void markMatched()
    {
        this.state = 2;
    }

    public void showFront()
    {
        this.state = 1;
    }
}
