/*
 * Shows a list of items in a framed panel and turns its soft key commands into calls on a
 * PlaybackController. showItems fills the scroll list and adds it as a child. handle maps each
 * command object to a controller call and swaps the selected soft key between play and stop.
 * showMessage puts up the shared alert with its own confirm command, whose handling also lands in
 * handle.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class PlaybackScreen extends ScreenContainer implements EventHandler {

    private PlaybackController listener;
    public ItemSelector       softKeys;
    private ScrollList itemList;
    private String[] items;

    private SoftKeyCommand playButton;
    private SoftKeyCommand nextButton;
    private SoftKeyCommand stopButton;
    private SoftKeyCommand pauseButton;
    private SoftKeyCommand okButton;

    public PlaybackScreen(PlaybackController listener) {
        super();
        this.listener = listener;

        setTitle(Strings.get(81));

        playButton = new SoftKeyCommand(Strings.get(83));
        stopButton = new SoftKeyCommand(Strings.get(103));
        nextButton = new SoftKeyCommand(Strings.get(17));
        pauseButton = new SoftKeyCommand(Strings.get(85));
        okButton = new SoftKeyCommand(Strings.get(71));

        // Menu items
        softKeys = new ItemSelector();
        // The soft key slots start as play, next in the list, and pause; showItems and onBack
        // reset the selection to play.
        softKeys.setSelected(playButton);
        softKeys.addItem(nextButton);
        softKeys.setPending(pauseButton);
        softKeys.listener = this;
        addChild(softKeys);

        itemList = new ScrollList();
    }

    /**
     * Corners of a rectangle with 2-pixel cut corners around the list panel: x runs 22..220, y
     * 47..276.
     */
    private static int[] shapeX = { 22, 24, 218, 220, 220, 218, 24, 22 };

    private static int[] shapeY = { 49, 47, 47, 49, 274, 276, 276, 274 };

    public final void paint(Graphics graphics) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The outline is drawn before the fill with the same points; the round rect and the
        // children are painted after, over both.
        directGraphics.drawPolygon(shapeX, 0, shapeY, 0, 8, Theme.outlineColor);
        directGraphics.fillPolygon(shapeX, 0, shapeY, 0, 8, Theme.fillColor);

        graphics.setColor(Theme.frameColor);
        graphics.drawRoundRect(21, 48, 200, 227, 10, 10);
        super.paint(graphics);
    }

    public final void showItems(String[] items) {
        this.items = items;
        itemList.setBounds(22, 54, 198, 225, 14);
        itemList.setItems(this.items, null, null);
        addChild(itemList);
        softKeys.setSelected(playButton);
    }

    public final void onBack() {
        softKeys.setSelected(playButton);
    }

    public final void onPause() {
        listener.setPlaying(false);
    }

    /**
     * Commands are told apart by reference, so only the SoftKeyCommand objects built in the
     * constructor match.
     */
    public final void handle(SoftKeyCommand button, ItemSelector source) {
        if (button == playButton) {
            // The selected list row picks the track.
            listener.playTrack(itemList.getSelectedIndex());
            // After play, the selected soft key changes to stop; choosing stop switches it back to
            // play.
            this.softKeys.setSelected(stopButton);
        } else if (button == stopButton) {
            listener.returnToMenu();
            this.softKeys.setSelected(playButton);
        } else if (button == nextButton) {
            listener.stopAndAdvance();
        } else if (button == pauseButton) {
            listener.abort();
        } else if (button == okButton) {
            // The OK command is only reachable through the confirm selector built in
            // showMessage.
            PlaybackController.sendStopKey();
        }
    }

    public final void showMessage(String text) {
        // The alert is shared, so its text and confirm child are set each time before it is shown;
        // the timeout value is passed to AlertBox as it stands.
        AlertBox alert = SharedStore.getSharedAlert();
        alert.setText(text);

        ItemSelector confirm = new ItemSelector();
        confirm.setSelected(okButton);
        confirm.listener = this;
        alert.addChild(confirm);
        alert.setTimeout(7);

        GameCanvas.setScreen(alert);
    }
}
