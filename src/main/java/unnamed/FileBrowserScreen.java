/*
 * Shows the entries of a folder or list, supplied by a FolderBrowser, in a scroll list with an
 * icon per entry type and a per-row mark flag, and keeps the soft-key menus in step with the
 * highlighted entry. When browser.state is 2 the main menu is rebuilt on each selection change
 * (Open/Mark/Unmark for types 0 to 2, Play/Stop for types 3 to 7). When browser.state is 1 a
 * separate list menu offers Details and toggles between Mark and Unmark. The entries array set by
 * the show methods is shared by key handling, menu dispatch and selection callbacks, so a show
 * call must come before any of them can index it. Info and message forms are built or reused as
 * temporary screens, and the browser's folders are saved on pause and on destroy.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowserScreen extends ScreenContainer implements EventHandler, SelectionListener {

    private FolderBrowser browser;
    private SoftKeyCommand closeCommand;
    private SoftKeyCommand okCommand;
    private SoftKeyCommand openCommand;
    private SoftKeyCommand searchCommand;
    private SoftKeyCommand playCommand;
    private SoftKeyCommand stopCommand;
    private SoftKeyCommand markCommand;
    private SoftKeyCommand unmarkCommand;
    private SoftKeyCommand backCommand;
    private SoftKeyCommand myFoldersCommand;
    private SoftKeyCommand detailsCommand;

    /**
     * Eight corner points of a frame with 2 px bevels, spanning x 22 to 220 and y 47 to 276; paint
     * both outlines and fills this shape.
     */
    private static final int[] polygonX = new int[]{22, 24, 220 - 2, 220, 220, 220 - 2, 24, 24 - 2};
    private static final int[] polygonY = new int[]{49, 47, 47, 49, 274, 276, 276, 276 - 2};

    /**
     * The main menu's contents depend on the highlighted entry; updateMenuCommands rebuilds it,
     * and the show methods re-add it as a child.
     */
    public ItemSelector mainMenu;
    private ItemSelector listMenu;
    private ItemSelector infoMenu;
    private ItemSelector messageMenu;
    private AlertBox messageForm;
    private ScrollList fileList;
    /**
     * Type table indexed by Path.fileType, so loadEntries needs every fileType to lie in 0 to 7.
     */
    private Image[] icons = new Image[8];
    /**
     * The last listing shown; it stays null until a show method runs, which is why handleKey and
     * onSelect test for null and empty.
     */
    private Path[] entries;
    /**
     * Set by showSelectionMode and cleared by resumeAndRefresh; updateMenuCommands reads it to
     * offer Stop instead of Play on audio entries.
     */
    public boolean previewing;
    private MarqueeLabel emptyLabel;

    public FileBrowserScreen(FolderBrowser browser) {
        this.browser = browser;
        this.setTitle(Strings.get(111));
        this.fileList = new ScrollList();

        this.fileList.setBounds(22, 69, 220 - 22, 205, 10);
        fileList.setListener(this);
        this.addChild(fileList);
        // Focus goes to the list so that navigation keys move the selection and trigger onSelect.
        this.focusChild(fileList);

        this.openCommand = new SoftKeyCommand(Strings.get(73));
        this.searchCommand = new SoftKeyCommand(Strings.get(102));
        this.myFoldersCommand = new SoftKeyCommand(Strings.get(36));
        this.playCommand = new SoftKeyCommand(Strings.get(76));
        this.stopCommand = new SoftKeyCommand(Strings.get(103));
        this.markCommand = new SoftKeyCommand(Strings.get(51));
        this.unmarkCommand = new SoftKeyCommand(Strings.get(113));
        this.backCommand = new SoftKeyCommand(Strings.get(8));
        // closeCommand gets the same label as backCommand but is a separate object; handle matches
        // commands by identity, so the info menu's Close never reaches the Back branches.
        this.closeCommand = new SoftKeyCommand(Strings.get(8));
        this.okCommand = new SoftKeyCommand(Strings.get(71));
        this.detailsCommand = new SoftKeyCommand(Strings.get(21));

        // These starting items match the folder-entry case of updateMenuCommands, so the menu is
        // usable before the first listing arrives.
        this.mainMenu = new ItemSelector();
        this.mainMenu.addItem(this.myFoldersCommand);
        this.mainMenu.addItem(this.searchCommand);
        this.mainMenu.addItem(this.openCommand);
        this.mainMenu.setSelected(this.markCommand);
        this.mainMenu.setPending(this.backCommand);
        this.mainMenu.listener = this;
        this.addChild(this.mainMenu);

        // The list menu is not added as a child here; showPlaylistEntries adds it when a list is
        // shown.
        this.listMenu = new ItemSelector();
        this.listMenu.addItem(this.detailsCommand);
        this.listMenu.setSelected(this.markCommand);
        this.listMenu.setPending(this.backCommand);
        this.listMenu.listener = this;

        this.infoMenu = new ItemSelector();
        this.infoMenu.setPending(this.closeCommand);
        this.infoMenu.listener = this;

        // The message menu starts empty; showMessage and showAlreadyListed reset it and set OK as
        // its selection each time.
        this.messageMenu = new ItemSelector();
        this.messageMenu.listener = this;

        // One alert box is reused for every message, with its type, text and timeout overwritten
        // per call.
        this.messageForm = new AlertBox("");
        this.messageForm.addChild(this.messageMenu);
        this.messageForm.addChild(this.messageMenu);

        // If any image fails to load, the later slots stay null and construction still completes.
        try {
            this.icons[0] = Image.createImage("/images/bundled.png");
            this.icons[1] = Image.createImage("/images/mmc.png");
            this.icons[2] = Image.createImage("/images/folder.png");
            this.icons[3] = Image.createImage("/images/mp3.png");
            this.icons[4] = Image.createImage("/images/mid.png");
            this.icons[5] = Image.createImage("/images/aac.png");
            this.icons[6] = Image.createImage("/images/aac.png");
            this.icons[7] = Image.createImage("/images/wma.png");
        } catch (IOException ioException) {
        }

        // Shown in place of the list when a listing has no entries.
        this.emptyLabel = new MarqueeLabel(null, Strings.get(26));
        this.emptyLabel.setFont(Theme.boldFont);
        this.emptyLabel.setBounds(42, 79, 178, 195);
    }

    public final void paint(Graphics graphics) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The outline and the fill use the same eight points; the rounded frame is drawn over
        // them, and super.paint draws the children last so they sit on top.
        directGraphics.drawPolygon(polygonX, 0, polygonY, 0, 8, Theme.outlineColor);
        directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 8, Theme.fillColor);
        graphics.setColor(Theme.frameColor);
        // The frame starts 1 px left of the list and 21 px above it, at (21, 48), and is 200 by
        // 227 px with 10 px corners.
        graphics.drawRoundRect(22 - 1, 69 - 21, 200, 227, 10, 10);
        super.paint(graphics);
    }

    /**
     * Resets the list menu to the same state the constructor built: Details as item, Mark as
     * selection and Back as pending. It runs after Back and on each new non-empty list.
     */
    private void refreshListMenu() {
        this.listMenu.reset();
        this.listMenu.addItem(this.detailsCommand);
        this.listMenu.setSelected(this.markCommand);
        this.listMenu.setPending(this.backCommand);
    }

    /**
     * Rebuilds the main menu for the selected entry. Types 0 to 2 are containers that can be
     * opened and marked. Types 3 to 7 are files that get Play, or Stop in selection mode. Any
     * other type leaves the menu cleared. An empty list keeps the menu as it was.
     */
    private void updateMenuCommands() {
        if (this.entries.length == 0) {
            return;
        }

        ItemSelector selector = null;
        SoftKeyCommand command = null;
        this.mainMenu.clearItems();
        this.mainMenu.clearSelected();
        // The selected index must be valid for entries, so loadEntries has to run before this.
        Path entry = this.entries[this.fileList.getSelectedIndex()];
        switch (entry.fileType) {
            case 0:
            case 1:
            case 2:
                this.mainMenu.addItem(this.myFoldersCommand);
                this.mainMenu.addItem(this.searchCommand);
                this.mainMenu.addItem(this.openCommand);
                if (entry.marked) {
                    selector = this.mainMenu;
                    command = this.unmarkCommand;
                } else {
                    selector = this.mainMenu;
                    command = this.markCommand;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (this.previewing) {
                    selector = this.mainMenu;
                    command = this.stopCommand;
                } else {
                    selector = this.mainMenu;
                    command = this.playCommand;
                }
                break;
            default:
                return;
        }

        selector.setSelected(command);
    }

    /**
     * The focused child gets the key first; once the main menu's owner is active, the key is not
     * also used for browsing.
     */
    public final void handleKey(int keyCode) {
        super.handleKey(keyCode);
        if (this.mainMenu.isOwnerActive()) {
            return;
        }

        if (this.browser.state == 2) {
            // Key code -3 leaves the current folder, but only when browser.state is 2.
            if (keyCode == -3) {
                this.browser.goBack();
                return;
            }

            // Key code -4 opens the highlighted entry only if its type is 0 to 2; for file types
            // it does nothing.
            if (keyCode == -4 && this.entries != null && this.entries.length > 0) {
                int index = this.fileList.getSelectedIndex();
                if (this.entries[index].fileType <= 2) {
                    this.browser.openEntry(index);
                }
            }
        }
    }

    /**
     * Dispatch goes by owner first and then by command identity. The same mark, unmark and back
     * objects sit in both the main menu and the list menu, so the owner decides which menu gets
     * its selection flipped and which browser call runs.
     */
    public final void handle(SoftKeyCommand command, ItemSelector owner) {
        int index = 0;
        if (owner == this.mainMenu) {
            if (command == this.openCommand) {
                if (this.fileList.itemCount > 0) {
                    this.browser.openEntry(this.fileList.getSelectedIndex());
                }
            } else if (command == this.markCommand) {
                index = this.fileList.getSelectedIndex();
                // The row is shown as marked and the menu switches to Unmark only when the browser
                // accepts the mark; on false both stay as they were.
                if (this.browser.markEntry(index)) {
                    this.fileList.setItemMarked(index, true);
                    this.mainMenu.setSelected(this.unmarkCommand);
                }
            } else if (command == this.unmarkCommand) {
                index = this.fileList.getSelectedIndex();
                // Unmarking clears the row flag and the menu without waiting for a result, and
                // then asks the browser to remove the entry at the same index.
                this.fileList.setItemMarked(index, false);
                this.mainMenu.setSelected(this.markCommand);
                this.browser.removeUrl(this.fileList.getSelectedIndex());
            } else if (command == this.backCommand) {
                this.browser.goBack();
            } else if (command == this.myFoldersCommand) {
                this.browser.loadUrlEntries();
            } else if (command == this.searchCommand) {
                this.browser.startSearch();
            } else if (command == this.playCommand) {
                this.browser.previewEntry(this.fileList.getSelectedIndex());
            } else if (command == this.stopCommand) {
                this.browser.stopPlayback();
            }
        } else if (owner == this.listMenu) {
            if (command == this.markCommand) {
                index = this.fileList.getSelectedIndex();
                if (this.browser.markEntry(index)) {
                    this.fileList.setItemMarked(index, true);
                    this.listMenu.setSelected(this.unmarkCommand);
                }
            } else if (command == this.unmarkCommand) {
                index = this.fileList.getSelectedIndex();
                this.fileList.setItemMarked(index, false);
                this.listMenu.setSelected(this.markCommand);
                this.browser.removeUrl(index);
            } else if (command == this.detailsCommand) {
                // Details passes the entry's full path, not its short display name.
                this.browser.openInfo(this.entries[this.fileList.getSelectedIndex()].path);
            } else if (command == this.backCommand) {
                // Back from the list menu refreshes the browser first and then restores the
                // default list menu.
                this.browser.refresh();
                this.refreshListMenu();
            }
        } else if (owner == this.infoMenu) {
            if (command == this.closeCommand) {
                this.browser.closeInfo();
            }
        } else if (owner == this.messageMenu) {
            if (command == this.okCommand) {
                // OK returns to this screen only when the controller is in state 148 or 150 and
                // advanceState to 102 succeeds; otherwise the message screen stays up.
                switch (GameController.state) {
                    case 148:
                        if (!GameController.advanceState((short) 102, (short) 148)) {
                            return;
                        }
                        break;
                    case 150:
                        if (!GameController.advanceState((short) 102, (short) 150)) {
                            return;
                        }
                        break;
                    default:
                        return;
                }

                GameCanvas.setScreen(this);
                return;
            }
        }
    }

    /**
     * Builds a temporary info screen: the folder scrolls in one line, while the file count and
     * optional size are wrapped to 178 px, one label per line. A null size omits that section.
     */
    public final void showInfo(String folder, String fileCount, String sizeKb) {
        MarqueeLabel heading = null;
        MarqueeLabel value = null;
        MenuFrame infoScreen = new MenuFrame(Strings.get(21));
        infoScreen.setBounds(22, 69, 180, 205);
        heading = new MarqueeLabel(Strings.get(75), "");
        infoScreen.addChild(heading);
        value = new MarqueeLabel("", "");
        value.setScrollMode((byte) 3);
        value.setLabel(folder);
        infoScreen.addChild(value);
        infoScreen.addChild(new Spacer(10));
        heading = new MarqueeLabel(Strings.get(104), "");
        infoScreen.addChild(heading);
        Vector lines = TextWrapper.wrapText(fileCount, 178, Theme.smallBoldFont, true);


        int i;
        for (i = 0; i < lines.size(); ++i) {
            value = new MarqueeLabel("", String.valueOf(lines.elementAt(i)));
            infoScreen.addChild(value);
        }

        if (sizeKb != null) {
            infoScreen.addChild(new Spacer(10));
            // Message template 49 receives the size as its single argument before it is wrapped.
            String[] args = new String[1];
            args[0] = sizeKb;
            sizeKb = Strings.format(49, args);
            heading = new MarqueeLabel(Strings.get(99), "");
            infoScreen.addChild(heading);
            lines = TextWrapper.wrapText(sizeKb, 178, Theme.smallBoldFont, true);


            for (i = 0; i < lines.size(); ++i) {
                value = new MarqueeLabel("", String.valueOf(lines.elementAt(i)));
                infoScreen.addChild(value);
            }
        }

        // The info menu carries only Close, which handle routes to browser.closeInfo.
        infoScreen.addChild(this.infoMenu);
        GameCanvas.setScreen(infoScreen);
    }

    /**
     * An empty listing swaps the list for the empty label and clears the main menu. A non-empty
     * one loads the entries before updateMenuCommands reads them. Either way the main menu is
     * added again.
     */
    public final void showFileEntries(Path[] listing) {
        if (listing.length == 0) {
            this.removeChild(this.fileList);
            this.addChild(this.emptyLabel);
            this.entries = listing;
            this.mainMenu.clearItems();
            this.mainMenu.clearSelected();
        } else {
            this.removeChild(this.emptyLabel);
            this.loadEntries(listing);
            this.updateMenuCommands();
            this.addChild(this.fileList);
        }

        this.addChild(this.mainMenu);
    }

    /**
     * For a non-empty list the selection is forced to row 0, so the Mark or Unmark choice made
     * from listing[0] matches the highlighted row.
     */
    public final void showPlaylistEntries(Path[] listing) {
        if (listing.length == 0) {
            this.removeChild(this.fileList);
            this.addChild(this.emptyLabel);
            this.entries = listing;
            this.listMenu.clearItems();
            this.listMenu.clearSelected();
        } else {
            this.removeChild(this.emptyLabel);
            this.loadEntries(listing);
            this.addChild(this.fileList);
            this.fileList.selectIndex(0);
            this.refreshListMenu();
            if (listing[0].marked) {
                this.listMenu.setSelected(this.unmarkCommand);
            }
        }

        this.addChild(this.listMenu);
    }

    /**
     * Builds three parallel arrays, names, icons and mark flags, one element per path, and hands
     * them to the list in one call. The local icons array hides the field, so this.icons is the
     * type table.
     */
    private void loadEntries(Path[] paths) {
        this.entries = paths;
        String[] names = new String[paths.length];
        Image[] icons = new Image[paths.length];
        boolean[] flags = new boolean[paths.length];

        for (int i = 0; i < paths.length; ++i) {
            Path path = this.entries[i];
            names[i] = path.shortName;
            icons[i] = this.icons[path.fileType];
            flags[i] = path.marked;
        }

        // The list receives the marks as they stand in each Path; later marking changes go through
        // setItemMarked.
        this.fileList.setItems(names, icons, flags);
    }

    public final void selectIndex(int index) {
        this.fileList.scrollToIndex(index);
    }

    /**
     * Leaves selection mode: Play comes back in place of Stop, the main menu is re-added and this
     * screen is shown again.
     */
    public final void resumeAndRefresh() {
        this.previewing = false;
        this.addChild(this.mainMenu);
        this.updateMenuCommands();
        GameCanvas.setScreen(this);
    }

    public final void showSelectionMode() {
        // updateMenuCommands must run after the flag is set so that the highlighted audio entry
        // shows Stop.
        this.previewing = true;
        this.updateMenuCommands();
    }

    /**
     * Selection callback from the scroll list. In browser.state 2 the whole main menu is rebuilt;
     * in state 1 only the list menu's Mark or Unmark selection follows the new row's flag; other
     * states are ignored.
     */
    public final void onSelect(int index) {
        if (this.browser.state != 2) {
            if (this.browser.state == 1) {
                if (this.entries == null || this.entries.length == 0) {
                    return;
                }

                if (this.entries[index].marked) {
                    this.listMenu.setSelected(this.unmarkCommand);
                } else {
                    this.listMenu.setSelected(this.markCommand);
                }
            }

        } else {
            this.updateMenuCommands();
        }
    }

    public final void showMessage(String text) {
        // Type 2 message with only an OK command; the user must confirm it, and handle then
        // decides whether to return here.
        this.messageForm.setType((byte) 2);
        this.messageForm.setText(text);
        this.messageMenu.reset();
        this.messageMenu.setSelected(this.okCommand);
        this.messageForm.addChild(this.messageMenu);
        GameCanvas.setScreen(this.messageForm);
    }

    public final void showAlreadyListed() {
        // Type 3 notice with string 35 and a timeout of 7, using the same OK routing as
        // showMessage.
        this.messageForm.setType((byte) 3);
        this.messageForm.setTimeout(7);
        this.messageForm.setText(Strings.get(35));
        this.messageMenu.reset();
        this.messageMenu.setSelected(this.okCommand);
        this.messageForm.addChild(this.messageMenu);
        GameCanvas.setScreen(this.messageForm);
    }

    /**
     * Pausing and destroying both persist the folders through the browser, so changes survive
     * either way of leaving.
     */
    public final void onPause() {
        this.browser.saveFolders();
    }

    public final void onDestroy() {
        this.browser.saveFolders();
    }
}
