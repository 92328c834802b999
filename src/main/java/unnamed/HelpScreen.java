/*
 * Help screen that lists four topics in a framed panel. Choosing one fills the shared text screen
 * with that topic's title and text and shows it, and cancel on that screen comes back here. Both
 * of those moves change the screen only when GameController.advanceState returns true.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends ScreenContainer implements EventHandler
{
    private static int[] xPoints;
    private static int[] yPoints;
    private String[] menuItems;
    private ItemSelector menuView;
    private SoftKeyCommand okButton;
    private SoftKeyCommand cancelButton;
    private ItemSelector confirmView;
    private TextScreen messageScreen;
    private ScrollList menuList;

    /**
     * Outline of the panel: a rectangle from x 22 to 220 and y 47 to 276 whose four corners are
     * cut by 2 pixels, given as eight points in order around the edge.
     */
    static
    {
        Theme.smallBoldFont.getHeight();
        int[] xs = new int[8];
        xs[0] = 22;
        xs[1] = 24;
        xs[2] = 218;
        xs[3] = 220;
        xs[4] = 220;
        xs[5] = 218;
        xs[6] = 24;
        xs[7] = 22;

        xPoints = xs;
        int[] ys = new int[8];
        ys[0] = 49;
        ys[1] = 47;
        ys[2] = 47;
        ys[3] = 49;
        ys[4] = 274;
        ys[5] = 276;
        ys[6] = 276;
        ys[7] = 274;

        yPoints = ys;
    }

    public HelpScreen()
    {
        setTitle(Strings.get(46));

        this.menuItems = new String[4];
        this.menuItems[0] = Strings.get(79);
        this.menuItems[1] = Strings.get(86);
        this.menuItems[2] = Strings.get(52);
        this.menuItems[3] = Strings.get(92);
        this.menuList = new ScrollList();
        // The list sits inside the panel, 37 pixels below its top edge, with 10 pixels between
        // items. The bounds must be set before setItems, which sizes the list from them.
        this.menuList.setBounds(22, 84, 198, 225, 10);
        this.menuList.setItems(this.menuItems, null, null);
        addChild(this.menuList);
        this.okButton = new SoftKeyCommand(Strings.get(95));
        this.cancelButton = new SoftKeyCommand(Strings.get(8));
        this.menuView = new ItemSelector();
        this.menuView.setSelected(this.okButton);
        this.menuView.setPending(this.cancelButton);
        this.menuView.listener = this;
        addChild(this.menuView);
        this.confirmView = new ItemSelector();

        // The topic view offers only cancel, which handle uses to leave the topic.
        this.confirmView.setPending(this.cancelButton);
        this.confirmView.listener = this;
        this.messageScreen = SharedStore.getSharedTextScreen();
        this.messageScreen.addChild(this.confirmView);
    }

    public final void paint(Graphics graphics)
    {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The outline is drawn, then the fill, then a rounded frame one pixel outside the polygon;
        // super.paint draws the list and soft keys on top last.
        directGraphics.drawPolygon(xPoints, 0, yPoints, 0, 8, Theme.outlineColor);
        directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 8, Theme.fillColor);
        graphics.setColor(Theme.frameColor);
        graphics.drawRoundRect(21, 48, 200, 227, 10, 10);
        super.paint(graphics);
    }

    public final void handle(SoftKeyCommand command, ItemSelector source)
    {
        if (source == this.menuView) {
            if (command == this.okButton) {
                // showOption runs only when advanceState accepts the move.
                if (GameController.advanceState((short)14, (short)13)) { showOption(this.menuList.getSelectedIndex());
                }

            }
            else if (command == this.cancelButton)
                GameController.advanceState((short)16, (short)13);
        }
        else if ((source == this.confirmView) &&
                (command == this.cancelButton) &&
                (GameController.advanceState((short)13, (short)14)))
            GameCanvas.setScreen(this);
    }

    /**
     * The index comes from the list, and anything outside 0 to 3 leaves the title and text empty.
     * Topics 1 and 2 fill placeholders in their texts through Strings.format, using fixed numbers.
     */
    private void showOption(int index)
    {
        String text = "";
        String title = "";
        switch (index) {
        case 0:
            text = Strings.get(1);
            title = Strings.get(80);
            break;
        case 1:
            text = Strings.format(2, new String[] { String.valueOf(5) });
            title = Strings.get(87);
            break;
        case 2:
            text = Strings.format(0, new String[] { String.valueOf(6), String.valueOf(4), String.valueOf(2), String.valueOf(8), String.valueOf(5) });
            title = Strings.get(53);
            break;
        case 3:
            text = Strings.get(3);
            title = Strings.get(93);
        }

        this.messageScreen.setTitle(title);
        this.messageScreen.setText(text);
        GameCanvas.setScreen(this.messageScreen);
    }
}
