/*
 * Runs the steps of choosing a game's music. Each step is called with the TickerThread that
 * carries it and ends it with complete() or fail(code). open loads the playlist flags and makes an
 * empty SoundLibrary sized for the level; a search then fills it from the marked folders or from
 * every file root; storePlaylist saves it into the level's slot or, for Previous, swaps in the
 * saved one. The other methods move GameController between states in answer to the menu, the
 * browser and the dialogs.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Drives choosing the music for a game: the music menu (My music, All folders, Previous), the
 * folder browser, the search for tracks and the playlist kept per level in the PrePlaylist store.
 * The level (MediaSettings.getLevel) is also the playlist's slot.
 */
public final class MusicChooser {

    private static MusicChooser instance;

    /**
     * True while the "stop searching?" prompt is up.
     */
    public boolean busy;
    public SoundLibrary playlist;
    /**
     * Status code of the last loadSavedPlaylist: 1 from the store means the entry loaded, then 0
     * from loadTracks means the tracks check out; storePlaylist passes it on as its fail code.
     */
    public byte result;

    private OptionFlags flags;
    private MusicMenuScreen menu;
    private FolderBrowser browser;
    private PlaylistIndicator indicator;
    private SoundFinder finder;
    /**
     * The source picked in chooseSource; 2 (Previous) makes storePlaylist reuse the saved playlist
     * instead of saving the new one.
     */
    private int choice;

    private MusicChooser() {
        indicator = new PlaylistIndicator();
    }

    public static MusicChooser getInstance() {
        if (instance == null) {
            instance = new MusicChooser();
        }
        return instance;
    }

    private static byte level() {
        return MediaSettings.getInstance().getLevel();
    }

    // The three flags of OptionFlags tell which level's slot holds a playlist.
    private boolean hasPlaylist(byte slot) {
        return slot == 0 ? flags.soundEnabled : slot == 1 ? flags.vibrationEnabled : flags.backlightEnabled;
    }

    /**
     * Marks a slot as filled; slot 2 and any other value set the third flag.
     */
    private void setPlaylist(byte slot) {
        if (slot == 0) {
            flags.soundEnabled = true;
        } else if (slot == 1) {
            flags.vibrationEnabled = true;
        } else {
            flags.backlightEnabled = true;
        }
    }

    // Ticker handlers

    public final void open(TickerThread ticker) {
        flags = new OptionFlags();
        RecordStorage.getInstance().loadPlaylist(flags);
        // A new empty library each time, sized by level: at level 1 it holds 8 tracks.
        playlist = new SoundLibrary(MediaSettings.tracksForLevel(level()), indicator);
        indicator.setCounts(playlist.maxTracks, 0);
        // Menu and browser are built once, on the first open; later opens only reload the browser.
        if (menu == null) {
            menu = new MusicMenuScreen(this);
            browser = new FolderBrowser(this, indicator);
        } else {
            browser.reload();
        }
        ticker.complete();
    }

    public final void searchFolder(TickerThread ticker) {
        // The finder may add only the room left: with 8 tracks allowed and 3 present it gets 5.
        finder = new SoundFinder(this, browser.listUrls(), playlist.maxTracks - playlist.trackCount, playlist, ticker);
        finder.playAll();
        endSearch(ticker);
    }

    public final void searchFiles(TickerThread ticker) {
        Vector roots = new Vector();
        for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
            roots.addElement("file:///" + e.nextElement());
        }
        if (browser.hasBundled()) {
            // The game's own sounds join the roots when the browser reports them.
            roots.addElement("/sounds/");
        }
        String[] urls = new String[roots.size()];
        roots.copyInto(urls);
        finder = new SoundFinder(this, urls, playlist.maxTracks - playlist.trackCount, playlist, ticker);
        // Any exception from the walk is dropped here; endSearch then decides by the track count
        // and the cancel flag alone.
        try {
            finder.walkAndPlay();
        } catch (Exception e) {
        }
        endSearch(ticker);
    }

    // A full playlist or a stopped search completes; otherwise the player failure (-5) or too few
    // tracks (-3).
    private void endSearch(TickerThread ticker) {
        if (playlist.trackCount == playlist.maxTracks || ticker.isCancelled()) {
            ticker.complete();
        } else {
            ticker.fail(finder.lastResult == -5 ? -5 : -3);
        }
    }

    public final void storePlaylist(TickerThread ticker) {
        byte slot = level();
        byte code;
        if (choice == 2) {
            SoundLibrary previous = loadSavedPlaylist(slot);
            // When no saved playlist loads, code is the result loadSavedPlaylist left; otherwise
            // it is 1 and the saved library replaces the new one.
            code = previous == null ? result : 1;
            if (previous != null) {
                playlist = previous;
            }
        } else {
            // The slot's flag is set before saving, so the stored flags record the slot as filled.
            setPlaylist(slot);
            code = RecordStorage.getInstance().savePlaylistEntry(flags, playlist, slot);
        }
        if (code == 1) {
            ticker.complete();
        } else {
            ticker.fail(code);
        }
    }

    public final void loadFolderInfo(TickerThread ticker) {
        try {
            browser.fillInfo();
            ticker.complete();
        } catch (Exception e) {
            // Any browser exception becomes fail code 3, here and in the two steps below.
            ticker.fail(3);
        }
    }

    public final void reloadFolder(TickerThread ticker) {
        try {
            browser.loadEntries();
            ticker.complete();
        } catch (Exception e) {
            ticker.fail(3);
        }
    }

    public final void openRoot(TickerThread ticker) {
        try {
            browser.reload();
            browser.resetToRoot();
            browser.loadEntries();
            ticker.complete();
        } catch (Exception e) {
            ticker.fail(3);
        }
    }

    public final void refreshRoots(TickerThread ticker) {
        browser.saveUrls();
        ticker.complete();
    }

    public final void commitSelection() {
        browser.saveUrls();
    }

    /**
     * Loads the playlist stored in a slot and checks its tracks again; on failure result holds the
     * code and null is returned.
     */
    public final SoundLibrary loadSavedPlaylist(byte slot) {
        SoundLibrary library = new SoundLibrary(MediaSettings.tracksForLevel(slot), indicator);
        result = RecordStorage.getInstance().loadPlaylistEntry(library, slot);
        if (result != 1) {
            return null;
        }
        // The stored entry loaded (1), so the tracks are checked next; for this call success is 0,
        // not 1.
        result = library.loadTracks();
        if (result != 0) {
            return null;
        }
        return library;
    }

    // Called by GameController

    public final void showView() {
        // The menu's choices are selectable only when the level's slot holds a playlist, judged by
        // the flags the last open loaded.
        menu.setSelectable(hasPlaylist(level()));
        GameCanvas.setScreen(menu);
    }

    public final void startBrowsing() {
        browser.releaseView();
    }

    public final void cancelBrowsing() {
        browser.releaseView();
    }

    public final void showInfo() {
        browser.showInfo();
    }

    public final byte getErrorCode() {
        return browser.errorCode;
    }

    public final void showDialog(String text) {
        menu.showMessage(text);
    }

    public final void showDialog(byte code) {
        if (code == -5) {
            menu.showPlayError();
        } else {
            menu.showTooFewTracks();
        }
    }

    public final void showStatus() {
        // The code is the static one left by the last fail(code) of any task, so it reflects
        // whichever task failed last.
        showDialog(AsyncTask.getLastFailCode());
    }

    public final void showPlayError() {
        menu.showPlayError();
    }

    public final void hideView() {
        GameController.advanceState((short) 16, (short) 146);
    }

    public final void showError(short errorState) {
        GameController.advanceState(errorState, GameController.state);
    }

    /**
     * A full playlist goes on to be stored (123) under the waiting dialog; a cancelled search
     * returns to the menu (101).
     */
    public final void finishAction() {
        if (playlist.trackCount == playlist.maxTracks) {
            GameController.advanceState((short) 123, GameController.state);
            menu.showSearching();
        } else {
            GameController.advanceState((short) 101, GameController.state);
        }
    }

    // Called by MusicMenuScreen

    public final void browseFolders() {
        GameController.advanceState((short) 137, (short) 102);
    }

    /**
     * 0 My music, 1 All folders, 2 Previous.
     */
    public final void chooseSource(int index) {
        // Example: index 1 leads to state 113; any index other than 0 and 1 leads to 123.
        short next = index == 0 ? (short) 103 : index == 1 ? (short) 113 : (short) 123;
        if (GameController.advanceState(next, (short) 102)) {
            // choice and the searching dialog change only when advanceState returns true.
            choice = index;
            menu.showSearching();
        }
    }

    public final void leaveMenu() {
        GameController.advanceState((short) 58, (short) 102);
    }

    public final void dismissDialog() {
        // States 109, 126 and 152 go back to 101; 128 goes to 102 and drops the browser view; 455
        // goes to 16; any other state is left as it is.
        switch (GameController.state) {
        case 109:
        case 126:
        case 152:
            GameController.advanceState((short) 101, GameController.state);
            break;
        case 128:
            if (GameController.advanceState((short) 102, (short) 128)) {
                browser.releaseView();
            }
            break;
        case 455:
            GameController.advanceState((short) 16, (short) 455);
            break;
        }
    }

    public final void askStopSearch() {
        // busy stays true until stopSearch or keepSearching clears it.
        busy = true;
        menu.showStopPrompt();
    }

    public final void stopSearch() {
        // finder is null until the first search starts.
        if (finder != null) {
            finder.stop();
        }
        busy = false;
        menu.showSearching();
    }

    public final void keepSearching() {
        busy = false;
        menu.showSearching();
    }

    public final void saveFolders() {
        browser.saveUrls();
    }

    // Called by FolderBrowser

    public final void showFolder() {
        GameController.advanceState((short) 120, (short) 102);
    }

    public final void closeBrowser() {
        GameController.advanceState((short) 135, (short) 102);
    }

    public final void showFolderInfo() {
        GameController.advanceState((short) 116, (short) 102);
    }

    // Called by SoundFinder

    public final String[] getSupportedFormats() {
        return MediaSettings.getInstance().getSupportedFormats();
    }

    public final String[] bundledPaths() {
        return browser.bundledPaths();
    }
}
