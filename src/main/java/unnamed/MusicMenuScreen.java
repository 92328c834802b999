/*
 * Presents the music source menu, a three-row list of My music, All folders and Previous, and
 * turns list choices and soft-key presses into calls on the MusicChooser controller. onSelect
 * rebuilds the top soft keys, and setSelectable enables or disables the Previous row. Every dialog
 * uses one shared alert form: each show method sets the text and type, resets the footer buttons,
 * picks their commands and re-adds them before switching screens. Both button groups report to the
 * same handle method, which dispatches on the command object alone.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicMenuScreen extends ScreenContainer implements EventHandler, SelectionListener {

    private static int[] polyX;
    private static int[] polyY;
    private String myMusicLabel;
    private String allFoldersLabel;
    private String previousLabel;
    private MusicChooser controller;
    /**
     * Taken from SharedStore rather than created here, so every show method below overwrites its
     * text, type and buttons.
     */
    private AlertBox form;
    private ScrollList choiceList;
    private ItemSelector buttons;
    private ItemSelector footerButtons;
    private SoftKeyCommand browseCommand;
    private SoftKeyCommand selectCommand;
    private SoftKeyCommand backCommand;
    private SoftKeyCommand yesCommand;
    private SoftKeyCommand noCommand;
    private SoftKeyCommand okCommand;
    private SoftKeyCommand cancelCommand;
    private boolean selectable;
    private String addPrompt;

    public MusicMenuScreen (MusicChooser controller) {
        this.controller = controller;
        this.setTitle(Strings.get(111));
        this.myMusicLabel = Strings.get(63);
        this.allFoldersLabel = Strings.get(7);
        this.previousLabel = Strings.get(84);
        this.addPrompt = Strings.get(13);
        this.buttons = new ItemSelector();
        this.browseCommand = new SoftKeyCommand(Strings.get(73));
        this.selectCommand = new SoftKeyCommand(Strings.get(95));
        this.backCommand = new SoftKeyCommand(Strings.get(8));
        this.buttons.addItem(this.browseCommand);
        this.buttons.setSelected(this.selectCommand);
        this.buttons.setPending(this.backCommand);
        this.addChild(this.buttons);
        this.buttons.listener = this;
        this.footerButtons = new ItemSelector();
        this.yesCommand = new SoftKeyCommand(Strings.get(116));
        this.noCommand = new SoftKeyCommand(Strings.get(66));
        this.okCommand = new SoftKeyCommand(Strings.get(71));
        this.cancelCommand = new SoftKeyCommand(Strings.get(10));
        this.form = SharedStore.getSharedAlert();
        this.footerButtons.listener = this;
        Image myMusicImage = null;
        Image allFoldersImage = null;
        Image previousImage = null;

        try {
            myMusicImage = Image.createImage("/images/mymusic.png");
            allFoldersImage = Image.createImage("/images/allfolders.png");
            previousImage = Image.createImage("/images/previous.png");
        } catch (IOException e) {
            ;
        }

        Image[] images = new Image[]{myMusicImage, allFoldersImage, previousImage};
        this.choiceList = new ScrollList();
        this.choiceList.setListener(this);
        this.choiceList.setBounds(22, 79, 198, 225, 20);
        this.choiceList.setItems(new String[]{this.myMusicLabel, this.allFoldersLabel, this.previousLabel}, images, null);
        // selectable still holds its default false while the constructor runs, so the Previous row
        // starts disabled until setSelectable(true) is called.
        if (this.selectable) {
            this.choiceList.setItemEnabled(2, true);
        } else {
            this.choiceList.setItemEnabled(2, false);
        }

        this.addChild(this.choiceList);
    }

    public void paint (Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawPolygon(polyX, 0, polyY, 0, 8, Theme.outlineColor);
        dg.fillPolygon(polyX, 0, polyY, 0, 8, Theme.fillColor);
        g.setColor(Theme.frameColor);
        g.drawRoundRect(21, 48, 200, 227, 10, 10);
        // The panel is painted first so that whatever super.paint draws lands on top of it.
        super.paint(g);
    }

    /**
     * Moves the selection back to the first item and rebuilds the buttons with only Open, then
     * sets the check on item 2.
     */
    public void setSelectable (boolean selectable) {
        this.choiceList.selectIndex(0);
        this.buttons.clearItems();
        this.buttons.addItem(this.browseCommand);
        this.selectable = selectable;
        if (this.selectable) {
            this.choiceList.setItemEnabled(2, true);
        } else {
            this.choiceList.setItemEnabled(2, false);
        }

    }

    /**
     * Uses type 3 with a timeout and a single OK, which handle routes to dismissDialog.
     */
    public void showTooFewTracks () {
        this.form.setText(Strings.get(78));
        this.form.setType((byte)3);
        this.form.setTimeout(7);
        this.footerButtons.reset();
        this.footerButtons.setSelected(this.okCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    public void onPause() {
        this.controller.saveFolders();
    }

    /**
     * Unlike showTooFewTracks, this method sets no timeout of its own.
     */
    public void showMessage (String text) {
        this.form.setText(text);
        this.form.setType((byte)2);
        this.footerButtons.reset();
        this.footerButtons.setSelected(this.okCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    /**
     * Shows the given text as a type 2 message with OK, the same as showMessage and openArtist.
     */
    public void openPlaylist (String text) {
        this.form.setType((byte)2);
        this.form.setText(text);
        this.footerButtons.reset();
        this.footerButtons.setSelected(this.okCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    /**
     * The add form and the stop prompt both use yesCommand as the selected action. It leads to
     * stopSearch, and noCommand leads to keepSearching.
     */
    public void openAddForm () {
        this.form.setText(this.addPrompt);
        this.form.setType((byte)1);
        this.footerButtons.reset();
        this.footerButtons.addItem(this.noCommand);
        this.footerButtons.setPending(this.backCommand);
        this.footerButtons.setSelected(this.yesCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(form);
    }

    /**
     * No is the pending command and leads to keepSearching; Yes is selected and leads to
     * stopSearch.
     */
    public void showStopPrompt() {
        this.form.setText(Strings.get(14));
        this.form.setType((byte)1);
        this.footerButtons.reset();
        this.footerButtons.setPending(this.noCommand);
        this.footerButtons.setSelected(this.yesCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    /**
     * Only Cancel is offered, and handle passes it to askStopSearch in the controller.
     */
    public void showSearching() {
        this.form.setText(Strings.get(5));
        this.form.setType((byte)5);
        this.form.setTimeout(7);
        this.footerButtons.reset();
        this.footerButtons.setPending(this.cancelCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    /**
     * The footer gets no commands, so this form offers no button and relies on its timeout.
     */
    public void openOptions() {
        this.form.setText(Strings.get(82));
        this.form.setType((byte)3);
        this.form.setTimeout(7);
        this.footerButtons.reset();
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    public void openArtist(String text) {
        this.form.setText(text);
        this.form.setType((byte)2);
        this.footerButtons.reset();
        this.footerButtons.setSelected(this.okCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    public void showPlayError() {
        this.form.setType((byte)2);
        this.form.setText(Strings.get(29));
        this.footerButtons.reset();
        this.footerButtons.setSelected(this.okCommand);
        this.form.addChild(this.footerButtons);
        GameCanvas.setScreen(this.form);
    }

    public void clearSelection() {
        this.footerButtons.clearPending();
    }

    /**
     * buttons and footerButtons both use this handler, so a command is matched by identity
     * whichever group sent it.
     */
    public void handle (SoftKeyCommand button, ItemSelector sender) {
        if (button == this.browseCommand) {
            this.controller.browseFolders();
        } else if (button == this.selectCommand) {
            // The list index picks the source: 0 My music, 1 All folders, 2 Previous.
            this.controller.chooseSource(this.choiceList.getSelectedIndex());
        } else if (button == this.backCommand) {
            this.controller.leaveMenu();
        } else if (button == this.okCommand) {
            this.controller.dismissDialog();
        } else if (button == this.cancelCommand) {
            this.controller.askStopSearch();
        } else if (button == this.yesCommand) {
            this.controller.stopSearch();
        } else if (button == this.noCommand) {
            this.controller.keepSearching();
        }

    }

    /**
     * Item 0 offers Open. Items 1 and 2 clear all buttons. Other values change nothing.
     */
    public void onSelect (int index) {
        switch(index) {
            case 0:
                this.buttons.clearItems();
                this.buttons.addItem(this.browseCommand);
                break;
            case 1:
            case 2:
                this.buttons.clearItems();
        }

    }

    static {
        Theme.smallBoldFont.getHeight();

        // Panel outline with cut corners, drawn just inside the rounded frame at 21,48.
        polyX = new int[]{22, 24, 218, 220, 220, 218, 24, 22};
        polyY = new int[]{49, 47, 47, 49, 274, 276, 276, 274};
    }
}
