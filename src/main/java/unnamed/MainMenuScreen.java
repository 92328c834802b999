package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends ScreenContainer implements EventHandler {

    private PlaybackController listener;
    public ItemSelector       menu;
    private ScrollList2 itemList;
    private String[] items;

    private Command2 playButton;
    private Command2 optionsButton;
    private Command2 helpButton;
    private Command2 aboutButton;
    private Command2 exitButton;

    public MainMenuScreen(PlaybackController listener) {
        super();
        this.listener = listener;

        setTitle(Strings.get(81));

        playButton = new Command2(Strings.get(83));
        helpButton = new Command2(Strings.get(103));
        optionsButton = new Command2(Strings.get(17));
        aboutButton = new Command2(Strings.get(85));
        exitButton = new Command2(Strings.get(71));

        // Menu items
        menu = new ItemSelector();
        // The soft key slots start as play, options in the list, and about; showItems and onBack
        // reset the selection to play.
        menu.setSelected(playButton);
        menu.addItem(optionsButton);
        menu.setPending(aboutButton);
        menu.listener = this;
        addChild(menu);

        itemList = new ScrollList2();
    }

    /**
     * Octagon outline: corners are cut by 2 pixels, so the shape spans x 22 to 220 and y 47 to
     * 276.
     */
    private static int[] shapeX = { 22, 24, 218, 220, 220, 218, 24, 22 };

    private static int[] shapeY = { 49, 47, 47, 49, 274, 276, 276, 274 };

    public final void paint(Graphics graphics) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Eight points are read from each array starting at offset 0; both arrays must keep
        // exactly eight entries.
        directGraphics.drawPolygon(shapeX, 0, shapeY, 0, 8, Theme.outlineColor);
        directGraphics.fillPolygon(shapeX, 0, shapeY, 0, 8, Theme.fillColor);

        graphics.setColor(Theme.frameColor);
        // The rounded frame (21,48 to 221,275) is drawn over the polygon before the child widgets
        // paint on top.
        graphics.drawRoundRect(21, 48, 200, 227, 10, 10);
        super.paint(graphics);
    }

    public final void showItems(String[] items) {
        this.items = items;
        // The list sits inside the frame drawn in paint; calling showItems again re-adds it only
        // once, since addChild ignores duplicates.
        itemList.setBounds(22, 54, 198, 225, 14);
        itemList.setItems(this.items, null, null);
        addChild(itemList);
        menu.setSelected(playButton);
    }

    public final void onBack() {
        menu.setSelected(playButton);
    }

    public final void onPause() {
        listener.setPlaying(false);
    }

    public final void handle(Command2 button, ItemSelector menu) {
        if (button == playButton) {
            listener.playTrack(itemList.getSelectedIndex());
            // After play, the selected soft key changes to help; choosing help switches it back to
            // play.
            this.menu.setSelected(helpButton);
        } else if (button == helpButton) {
            listener.returnToMenu();
            this.menu.setSelected(playButton);
        } else if (button == optionsButton) {
            listener.stopAndAdvance();
        } else if (button == aboutButton) {
            listener.abort();
        } else if (button == exitButton) {
            // The exit command is only reachable through the confirm selector built in
            // showMessage.
            PlaybackController.sendStopKey();
        }
    }

    public final void showMessage(String text) {
        AlertBox alert = SharedStore.getShared();
        alert.setText(text);

        ItemSelector confirm = new ItemSelector();
        confirm.setSelected(exitButton);
        confirm.listener = this;
        alert.addChild(confirm);
        // The alert is shared, so its text, listener and timeout are overwritten by each call.
        alert.setTimeout(7);

        GameCanvas.setScreen(alert);
    }
}
