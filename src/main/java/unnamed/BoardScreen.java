/*
 * Runs the card board of a memory game. It lays out a grid of cells, moves a highlight cursor with
 * the keys, draws the board, a lamp indicator and a countdown, and routes soft-key presses to the
 * game model. The model's state decides what paint and handleKey do. layoutGrid must run before
 * painting or key handling, because it creates the cells array that the other methods index.
 * showCell, hideCell, flashPair and highlight change cards and lamps, and the public busy flag
 * blocks card taps while it is set.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends BaseScreen implements EventHandler
{
    /**
     * Eight corner points shared by every instance; the static block fills them with the board
     * outline.
     */
    private static int[] polyX;
    private static int[] polyY;
    public AlertBox alertForm;
    public ItemSelector alertButtons;
    public ItemSelector softKeys;
    private SoftKeyCommand startCommand;
    private SoftKeyCommand pauseCommand;
    private SoftKeyCommand selectCommand;
    private SoftKeyCommand okCommand;
    private SoftKeyCommand backCommand;
    public MusicMemoryGame model;
    public String timeText;
    private BoardCell[] cells;
    public int cellCount;
    /**
     * Index of the highlighted card, counted row by row from the top left, so its row is cursor /
     * columns and its column is cursor % columns.
     */
    public int cursor;
    private int columns;
    private int rows;
    private LampIndicator indicator;
    private AlertBox messageForm;
    private ItemSelector messageButtons;
    /**
     * The two cells painted alone while the model is in state 2; highlight sets them.
     */
    private int highlightA;
    private int highlightB;
    private Image oneImage;
    private Image twoImage;
    private Image threeImage;
    /**
     * While true, Select and keypad 5 do not tap the card under the cursor; layoutGrid and
     * highlightCursor set it back to false.
     */
    public boolean busy;
    public String messageTitle;

    public BoardScreen(MusicMemoryGame model)
    {
        this.model = model;
        this.alertForm = new AlertBox("");
        this.alertButtons = new ItemSelector();
        this.okCommand = new SoftKeyCommand(Strings.get(71));
        this.alertButtons.setSelected(this.okCommand);
        this.alertButtons.listener = this;
        this.alertForm.addChild(this.alertButtons);
        this.alertForm.setTimeout(7);
        this.startCommand = new SoftKeyCommand(Strings.get(101));
        this.backCommand = new SoftKeyCommand(Strings.get(8));
        this.pauseCommand = new SoftKeyCommand(Strings.get(85));
        this.selectCommand = new SoftKeyCommand(Strings.get(95));
        this.softKeys = new ItemSelector();
        this.messageForm = new AlertBox("");
        this.messageButtons = new ItemSelector();
        this.messageButtons.listener = this;
        // The alert form and the message form both select the same okCommand object, so handle has
        // to tell them apart by sender.
        this.messageButtons.setSelected(this.okCommand);
        this.messageForm.addChild(this.messageButtons);
        this.softKeys.setSelected(this.startCommand);
        this.softKeys.setPending(this.backCommand);
        this.softKeys.listener = this;
        this.addChild(this.softKeys);
        this.messageTitle = Strings.get(20);
        this.indicator = new LampIndicator();

        try
        {
            this.oneImage = Image.createImage("/images/one.png");
            this.twoImage = Image.createImage("/images/two.png");
            this.threeImage = Image.createImage("/images/three.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Derives cell centres from the grid size so the cells spread over a fixed board area, then
     * resets cursor, lamps, soft keys and busy for a fresh round.
     */
    public void layoutGrid(int columns, int rows, int spacingX, String title)
    {
        this.timeText = title;
        this.columns = columns;
        this.rows = rows;
        this.cellCount = this.columns * this.rows;
        // free space left over after placing the 30px cells inside the board area
        int freeX = 224 - 30 * this.columns - 4 - 2 * spacingX;
        int freeY = 215 - 30 * this.rows - 4 - 2 * spacingX;
        // columns and rows must each be at least 2, or this divides by zero. Example: 4 columns
        // with spacingX 0 give freeX 224-120-4 = 100 and stepX 33.
        int stepX = freeX / (this.columns - 1);
        int stepY = freeY / (this.rows - 1);
        this.cells = new BoardCell[this.cellCount];
        int row = 0;
        int col = 0;
        this.cursor = 0;

        for (int i = 0; i < this.cells.length; ++i)
        {
            // Each x centre is the board's left edge 7, plus spacingX, 2px padding and half a 30px
            // cell, plus one cell and one step per column. With stepX 33 and spacingX 0, column 1
            // sits at x 63+24 = 87, and row 0 sits at y 64+2+15 = 81.
            this.cells[i] = new BoardCell(this, this, col * (30 + stepX) + 7 + spacingX + 2 + 15, row * (30 + stepY) + 64 + spacingX + 2 + 15);
            ++col;

            if (col == this.columns)
            {
                col = 0;
                ++row;
            }
        }

        this.indicator.resetLamps();
        this.softKeys.setSelected(this.startCommand);
        this.softKeys.setPending(this.backCommand);
        this.busy = false;
    }

    /**
     * Sets every listed cell to state 2 so paint skips it, then moves the cursor; an id outside
     * 0..cellCount-1 throws.
     */
    public void markCells(int cursor, int[] ids)
    {
        for (int i = 0; i < ids.length; ++i)
        {
            this.cells[ids[i]].markSolved();
        }

        this.cursor = cursor;
    }

    public void paint(Graphics g)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The board panel is an eight-point outline that is then filled, with the rounded frame
        // drawn over it.
        dg.drawPolygon(polyX, 0, polyY, 0, 8, Theme.outlineColor);
        dg.fillPolygon(polyX, 0, polyY, 0, 8, Theme.fillColor);
        g.setColor(Theme.frameColor);
        g.drawRoundRect(6, 63, 226, 217, 10, 10);

        switch (this.model.state)
        {
            case 0:
            case 1:
                for (int i = 0; i < this.cells.length; ++i)
                {
                    this.cells[i].paintCell(g);
                }

                this.indicator.paintLamps(g);
                g.setColor(0, 0, 0);
                g.setFont(GameCanvas.plainFont);
                // The title is right-aligned at x 234.
                g.drawString(this.timeText, 234, 38, Graphics.TOP | Graphics.RIGHT);
                break;

            // In state 2 only the pair stored by highlight is drawn, with no lamps or title.
            case 2:
                this.cells[this.highlightA].paintCell(g);
                this.cells[this.highlightB].paintCell(g);
                break;

            default:
                break;
        }

        // In state 0 a number image (one, two or three) is centred on the screen over the board.
        // Any countdown other than 2 or 3 shows the "one" image.
        if (this.model.state == 0)
        {
            switch (this.model.getCountdownSeconds())
            {
                case 2:
                    g.drawImage(this.twoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 3:
                    g.drawImage(this.threeImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                default:
                    g.drawImage(this.oneImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public void showMessage(String text)
    {
        this.messageForm.setTitleAndText(this.messageTitle, text);
        this.messageForm.setType(AlertBox.TYPE_CORRECT);
        this.messageForm.setTimeout(7);
        GameCanvas.setScreen(this.messageForm);
    }

    public void handleKey(int key)
    {
        // Keys are ignored in states 0, 2 and 3. Negative codes are direction keys, and keypad
        // 2/4/6/8 move too. All four directions wrap to the other edge of the same row or
        // column.
        if (this.model.state != 0 && this.model.state != 2 && this.model.state != 3)
        {
            boolean moved = false;
            int prevCursor = this.cursor;
            switch (key)
            {
                case -4:
                case Canvas.KEY_NUM6:
                    // Example with 4 columns: cursor 3 is in column 3, which is not below 3, so it
                    // becomes 3 - 3 = 0, the start of the same row.
                    if (this.cursor % this.columns < this.columns - 1)
                    {
                        moved = true;
                        ++this.cursor;
                    }
                    else
                    {
                        moved = true;
                        this.cursor -= this.columns - 1;
                    }

                    // Any move puts both lamps back to grey, dropping the result of the last pair.
                    this.updateIndicator();
                    break;

                case -3:
                case Canvas.KEY_NUM4:
                    if (this.cursor % this.columns > 0)
                    {
                        moved = true;
                        --this.cursor;
                    }
                    else if (this.cursor % this.columns == 0)
                    {
                        moved = true;
                        // With 4 columns, cursor 4 is in column 0 and becomes 4 + 3 = 7, the end
                        // of its row.
                        this.cursor += this.columns - 1;
                    }

                    this.updateIndicator();
                    break;

                case -2:
                case Canvas.KEY_NUM8:
                    if (this.cursor / this.columns < this.rows - 1)
                    {
                        moved = true;
                        this.cursor += this.columns;
                    }
                    else if (this.cursor / this.columns == this.rows - 1)
                    {
                        moved = true;
                        // With 4 columns and 3 rows, cursor 9 is in row 2 and wraps to 9 - 8 = 1.
                        this.cursor -= this.columns * (this.rows - 1);
                    }

                    this.updateIndicator();
                    break;

                case -1:
                case Canvas.KEY_NUM2:
                    if (this.cursor / this.columns > 0)
                    {
                        moved = true;
                        this.cursor -= this.columns;
                    }
                    else if (this.cursor / this.columns == 0)
                    {
                        moved = true;
                        this.cursor += this.columns * (this.rows - 1);
                    }

                    this.updateIndicator();
                    break;

                case Canvas.KEY_NUM5:
                    if (this.busy)
                    {
                        return;
                    }

                    // Keypad 5 leaves moved false, so the highlight is not touched here.
                    this.model.onCardTapped(this.cursor);
            }

            if (moved)
            {
                // prevCursor is saved before the switch so that the old cell loses its highlight
                // before the new cell gains it.
                this.cells[prevCursor].unhighlight();
                this.cells[this.cursor].highlight();
            }
        }
    }

    /**
     * Shows the highlight on the current cell, switches the soft keys to Select and Pause, and
     * clears busy so taps are accepted again.
     */
    public void highlightCursor()
    {
        this.cells[this.cursor].highlight();
        this.softKeys.setSelected(this.selectCommand);
        this.softKeys.setPending(this.pauseCommand);
        this.busy = false;
    }

    public void reset()
    {
        this.setTitle(Strings.get(53));
        this.softKeys.setSelected(this.startCommand);
        this.softKeys.setPending(this.backCommand);
    }

    public void showAlert(String text)
    {
        this.alertForm.setText(text);
        this.alertForm.setTimeout(7);
        GameCanvas.setScreen(this.alertForm);
    }


    /**
     * Stores the pair that paint shows alone in state 2 and turns both cards back without
     * highlight, then leaves only OK on the soft keys.
     */
    public void highlight(int cellA, int cellB)
    {
        this.highlightA = cellA;
        this.highlightB = cellB;
        this.cells[this.highlightA].showBack();
        this.cells[this.highlightB].showBack();
        this.cells[this.highlightA].unhighlight();
        this.cells[this.highlightB].unhighlight();
        this.onHide();
        this.setTitle(Strings.get(54));
        this.softKeys.setSelected(this.okCommand);
        this.softKeys.clearPending();
    }

    public void showCell(int index)
    {
        this.cells[index].showFront();
    }

    /**
     * Lights the green lamp and moves both cells to state 2, so paint stops drawing them.
     */
    public void flashPair(int cellA, int cellB)
    {
        this.indicator.setLamp(true);
        this.cells[cellA].markMatched();
        this.cells[cellB].markMatched();
    }

    /**
     * Turns one card back and lights the red lamp while the left lamp goes grey.
     */
    public void hideCell(int index)
    {
        this.cells[index].showBack();
        this.indicator.setLamp(false);
    }

    public void updateIndicator()
    {
        this.indicator.resetLamps();
    }

    public void handle(SoftKeyCommand button, ItemSelector sender)
    {
        // The sender is checked before the button because the message form's OK is the same
        // okCommand object as the soft-key OK. In the other order, that press would reach
        // handleStateChange instead of this branch.
        if (sender == this.messageButtons)
        {
            if (this.model.state == 4 || this.model.state == 5)
            {
                this.model.handleStateChange();
                return;
            }

            // With no pairs left the round finishes; otherwise play resumes and the board returns
            // to the screen.
            if (MusicMemoryGame.getPairsLeft() == 0)
            {
                this.model.finish();
                return;
            }

            this.model.startGameplay();
            GameCanvas.setScreen(this);
        }
        else if (button == this.backCommand)
        {
            MusicMemoryGame.abort();
        }
        else if (button == this.startCommand)
        {
            this.model.showMenu();
        }
        else if (button == this.selectCommand)
        {
            if (this.busy)
            {
                return;
            }

            this.model.onCardTapped(this.cursor);
        }
        else if (button == this.pauseCommand)
        {
            this.model.endPlayback();
        }
        else if (button == this.okCommand)
        {
            this.model.handleStateChange();
        }
    }

    public void onPause()
    {
        this.model.skipPreview();
    }

    static
    {
        // outline of the board panel with cut corners
        polyX = new int[]{7, 9, 229, 231, 231, 229, 9, 7};
        polyY = new int[]{64, 62, 62, 64, 279, 281, 281, 279};
    }
}
