/*
 * Keeps a table of known folder URLs with display labels, a user-chosen set of folder URLs saved
 * through RecordStorage, and a FileBrowserScreen that lists either a folder's contents or that
 * chosen set. At the music root level, up to two extra rows (the bundled "/sounds/" folder and the
 * known path at index 1) are placed before the real listing, and offset and localIndex map screen
 * rows back to FileBrowser entry indices. Each openEntry pushes the chosen row on history and
 * raises currentLevel, and each goBack pops it and lowers the level. The constructor runs reload
 * before initUrlSet because initUrlSet reads rootPath, and openInfo fills infoFields for fillInfo
 * and showInfo to use.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Browses the phone's folders for music: a root view mixing bundled tracks, a phone-memory
 * entry and the music root's listing, plus a persisted set of chosen folders.
 */
public final class FolderBrowser implements Playable, FileSystemListener {
	/**
	 * Parallel to labels: labels element i is the display name for URL i. Index 0 is always
	 * "/sounds/". Index 1 is whatever the constructor adds next, and loadEntries and the label
	 * building rely on it.
	 */
	private Vector paths;
    private Vector labels;
    private MusicChooser owner;
    private MediaSettings formats;
    private FileBrowser fileOps;
    /**
     * When true, a failed listing shows an empty list instead of throwing, and goBack at the root
     * level reopens musicRoot. openEntry sets it only when the localIndex row is entered.
     */
    public boolean suppressErrors;
    
	/**
	 * resetToRoot and refresh set 2, and loadUrlEntries sets 1.
	 */
	public byte state;
	
    // Filesystem root folders, poll fileconn.* properties
	private static final String fileconnDirs[] = {
		"memorycard", "photos", "videos",
		"graphics", "tones", "music", "recordings",
		"themes", "collections", "games" };
	
	/**
	 * Equals rootDepth while the music root is shown, which is the only level where the extra rows
	 * appear.
	 */
	private int currentLevel;
	
	public String musicRoot;
	
	/**
	 * Taken from the PackagedTracksLocation property. initUrlSet rewrites it into a file URL when
	 * it builds the default folder set.
	 */
	private String rootPath;
	private int rootDepth;
	/**
	 * 0 when reload found bundled tracks, so row 0 at the root is the bundled folder; otherwise
	 * -1.
	 */
	private int bundledIndex;
	
	//required for extracting filebrowser entry index
	private int offset;
	/**
	 * Screen row of the index-1 known path at the root, or -1 when that row is not shown. offset
	 * is the number of extra rows placed before the FileBrowser entries.
	 */
	private int localIndex;	
	/**
	 * Row to select when a listing is shown. It is reset to 0 on entering a level and restored
	 * from history on goBack.
	 */
	public int selection = 0;
	
	/**
	 * Bare file names from the BundledTracks property. reload filters them by extension, and
	 * bundledPaths and loadBundled prefix them with "/sounds/".
	 */
	private String[] bundledTracks;
	
    private FileBrowserScreen ui;
    private PlaybackSlider slider;
    
    /**
     * Holds decimal row strings, one for each level entered through openEntry.
     */
    public Stack history;

    /**
     * Rows currently on screen. Indices passed to markEntry, removeUrl and entryPath address this
     * array.
     */
    private Path[] entries;

    private PathList urlSet;
    
    private String defaultUrl1;
    private String defaultUrl2;
    private String defaultUrl3;
    
    /**
     * True while the bundled track list is shown in place of a directory listing.
     */
    private boolean inBundled;

	public byte errorCode = 102;
	
	/**
	 * Slot 0 holds the path and later its display form, slot 1 the file count, and slot 2 the size
	 * in kilobytes, or null for bundled tracks.
	 */
	private String[] infoFields = new String[3];
	
    public FolderBrowser(MusicChooser browser, PlaylistIndicator indicator) {
        super();
        owner = browser;
        paths = new Vector();
        labels = new Vector();
        
        // Row 0 must be the bundled folder, because loadEntries builds the bundled root row from
        // index 0.
        paths.addElement("/sounds/");
        labels.addElement(Strings.get(9));
        
        // Try to get default roots
        for (int i=0; i < fileconnDirs.length; i++) {
            // A folder is added only when both its URL and name properties are present.
            String uri = System.getProperty("fileconn.dir." + fileconnDirs[i]);
            String name = System.getProperty("fileconn.dir." + fileconnDirs[i] + ".name");
            if (uri != null && name != null) {
            	paths.addElement(uri);
            	labels.addElement(name);
            	// For every folder after the first, an E: copy is also added. Its URL keeps the
            	// text after the first 24 characters, and its label is labels[1] plus the name
            	// after its second slash; for example, a name of "/A/B/" gives labels[1] + "B/".
            	if (i > 0) {
	            	// also add the same folder on drive E:
                    String drivePath = "file:///E:" + uri.substring(24);	            	
	            	String driveName = labels.elementAt(1) + name.substring(name.substring(1).indexOf('/')+2);
	            	paths.addElement(drivePath);
	            	labels.addElement(driveName);
            	}
            }
        }
        
        // add Alert Tones and Ringtones folders;
        String tonesName = System.getProperty("fileconn.dir.tones.name");
        if (tonesName != null && tonesName.length() > 0) {
        	paths.addElement(GameController.ringtonesDir);
        	labels.addElement(tonesName + GameController.ringtonesPath + "/");
        	paths.addElement(GameController.alertTonesDir);
        	labels.addElement(tonesName + GameController.alertTonesPath + "/");
        }
        
        // Drops the last character of labels[1]; for example, "X/" becomes "X".
        String phoneName = ((String)labels.elementAt(1)).substring(0, ((String)labels.elementAt(1)).length() - 1);
        
        // Without a tones folder name the predefined folders are labelled right under the phone.
        String tonesFolder = tonesName != null && tonesName.length() > 0 ? tonesName.substring(tonesName.substring(1).indexOf('/') + 1) : "/";
               
        // add predefined Alert Tones and Ringtones folders;
        paths.addElement("file:///E:/predeftones/predefalerttones/");
        labels.addElement(phoneName + tonesFolder + GameController.alertTonesPath + "/");  
        
        paths.addElement("file:///E:/predeftones/predefringtones/");
        labels.addElement(phoneName + tonesFolder + GameController.ringtonesPath + "/");  
        
    	defaultUrl1 = GameController.getAppProperty("DefaultFolderURL1");
        defaultUrl2 = GameController.getAppProperty("DefaultFolderURL2");
        defaultUrl3 = GameController.getAppProperty("DefaultFolderURL3");
        
        musicRoot = GameController.getAppProperty("MyMusicRootFolder");
        // Falls back to "C:/" when the property is missing, empty, or FileBrowser.exists rejects
        // it.
        if(musicRoot == null || musicRoot.length() < 1 || !FileBrowser.exists(musicRoot))
            musicRoot = "C:/";
        
        rootDepth = FileBrowser.depthOf(musicRoot);
        
        formats = MediaSettings.getInstance();
        fileOps = new FileBrowser();
        Strings.get(75);
        Strings.get(104);
        Strings.get(99);
        // Must run before initUrlSet, which reads the rootPath that reload sets.
        reload();
        initUrlSet();
        ui = new FileBrowserScreen(this);
        ui.addChild(indicator);
        slider = new PlaybackSlider(this);
        slider.setDuration(10000000L);
        FileSystemRegistry.addFileSystemListener(this);
        history = new Stack();
    }

    // Get bundled and reset current filename filter
    public final void reload() {
        // Filters are reset to the current supported formats on every call.
        fileOps.filters = formats.getSupportedFormats();
        GameController.getAppProperty("BundledTracks");
        bundledIndex = -1;
        String property;
        // There are three cases. Without the property, rootPath is null. With a value equal to
        // "BundledTracks" (ignoring case), the tracks come from the comma list and rootPath is
        // "/sounds/" only if that list is non-empty. Any other value becomes rootPath unchanged.
        if ((property = GameController.getAppProperty("PackagedTracksLocation")) != null) {
        	if (property.equalsIgnoreCase("BundledTracks")) {
	            property = GameController.getAppProperty("BundledTracks");
	            bundledTracks = property != null ? StringSplitter.split(property, ",") : new String[0];
	            if(bundledTracks.length > 0) {                
	                    bundledIndex = 0;
	                    rootPath = "/sounds/";                
	            } else {
	                    rootPath = null;
	            }
        	} else {
        		rootPath = property;
        	}
        } else {
            rootPath = null;
        }
        // Example: with bundled tracks and a musicRoot of "C:/", the root shows bundled at row 0
        // and the local entry at row 1, so FileBrowser entries start at row 2 and offset is 2.
        // With an E: music root, the local row is dropped and the offset shrinks by one.
        if(bundledIndex == 0) {
            if(!musicRoot.startsWith("E:/")) {
                localIndex = 1;
                offset = 2;
            } else {
                localIndex = -1;
                offset = 1;
            }
        } else {
            if(musicRoot.startsWith("E:/")) {
                localIndex = -1;
                offset = 0;
            } else {
                localIndex = 0;
                offset = 1;
            }
        }
        
        if(bundledTracks == null) {
        	return;
        }
        
        // Keeps only names whose upper-cased form ends with a supported suffix.
        Vector supported = filterByExtension(bundledTracks, formats.getSupportedFormats());
        bundledTracks = new String[supported.size()];
        supported.copyInto(bundledTracks);
    }

    /**
     * state is set before open, so a failed open throws with state already at 2 and history not
     * cleared.
     */
    public final void resetToRoot() throws IOException {
        state = 2;
        fileOps.open(musicRoot);
        currentLevel = rootDepth;
        history.removeAllElements();
        selection = 0;
    }

    public final void loadEntries()
            throws IOException {
        String[] entryNames;
        try {
            // Unless suppressErrors is set, an IOException is rethrown and any other failure is
            // turned into a plain IOException. With suppressErrors set, an empty list is shown and
            // selection is not applied.
            entryNames = fileOps.listEntries();
        } catch(IOException ioe) {
            if (suppressErrors) {
            	entries = new Path[0];
                ui.showFileEntries(entries);
                return;
            } else {
                throw ioe;
            }
        } catch(Exception e) {
            if (suppressErrors) {
            	entries = new Path[0];
                ui.showFileEntries(entries);
                return;
            } else {
                throw new IOException();
            }
        }
        int total = entryNames.length;
        // At the root each extra row adds one slot; for example, 3 directory entries plus both
        // extra rows make 5 rows.
        if(currentLevel == rootDepth) {
            if(localIndex != -1)
                total++;
            if(bundledIndex != -1)
                total++;
        }
        entries = new Path[total];
        int j = 0;
        if(currentLevel == rootDepth) {
            if(bundledIndex != -1) {
                entries[0] = new Path("" + paths.elementAt(0), "" + labels.elementAt(0));
                if(urlSet.contains(entries[0].path))
                    entries[0].marked = true;
                j++;
            }
            // The E: check matches reload, which already sets localIndex to -1 for an E: music
            // root.
            if(!musicRoot.startsWith("E:/") && localIndex != -1) {
            	entries[j] = new Path("" + paths.elementAt(1), "" + labels.elementAt(1));
                if(urlSet.contains(entries[j].path))
                    entries[j].marked = true;
                j++;                
            }
        }
        for(int i = 0; i < entryNames.length; i++) {
            // URLs found in the known table get their label; any other URL gets a null label.
            String url = fileOps.getCurrentUrl() + entryNames[i];
            int idx = paths.indexOf(url);
            if( idx > -1 )
                entries[j] = new Path("" + paths.elementAt(idx), "" + labels.elementAt(idx));
            else
                entries[j] = new Path(url, null);
            if(urlSet.contains(entries[j].path))
                entries[j].marked = true;
            j++;
        }
        ui.showFileEntries(entries);
        // Applied after display so the row restored by goBack is highlighted.
        ui.selectIndex(selection);
    }
    
    /**
     * Shows the bundled tracks as rows with no labels; selection is not applied here.
     */
    private void loadBundled(String tracks[]) {
        entries = new Path[tracks.length];
        for(int i = 0; i < entries.length; i++)
            entries[i] = new Path("/sounds/" + tracks[i], null);

        ui.showFileEntries(entries);
    }

	
    /**
     * Returns null only for null items. Matching compares the upper-cased item against each
     * pattern as given; for example, "a.mp3" matches ".MP3" but not ".mp3".
     */
    private static Vector filterByExtension(String items[], String patterns[]) {
        if(items == null)
            return null;
        Vector goodItems = new Vector();
        for(int i = 0; i < items.length; i++) {
            String item = items[i];
            boolean matchAnyPatterns = false;
            for(int j = 0; j < patterns.length; j++) {
                String suffix = patterns[j];
                if(item.toUpperCase().endsWith(suffix)) {
                    matchAnyPatterns = true;
                    break;
                }
            }

            if(matchAnyPatterns)
                goodItems.addElement(item);
        }

        return goodItems;
    } 

    public final void releaseView() {
        GameCanvas.setScreen(ui);
    }

	public final void rootChanged(int type, String url) {
        // Only the removal of the "E:/" root gets a reaction; other roots and additions are
        // ignored.
        if (type == FileSystemListener.ROOT_REMOVED && url.equalsIgnoreCase("E:/"))
            GameController.advanceState((short)151, (short)102);
    }

    public final void saveUrls() {
        RecordStorage.getInstance().saveFolderList(urlSet);
    }

    // Loads the folder list from the record store, or builds and saves the default one
    private void initUrlSet() {
        // A stored list always wins. Otherwise the set is built from rootPath and the three
        // default URLs, then saved so later starts load it.
        urlSet = new PathList();
        if(RecordStorage.getInstance().hasFolderList()) {
            RecordStorage.getInstance().loadFolderList(urlSet);
            return;
        }
        if(rootPath != null)
            if(rootPath.startsWith("/sounds/")) {
                urlSet.add(rootPath);
            } else {
                if(!rootPath.endsWith("/"))
                    rootPath += "/";
                rootPath = "file:///" + rootPath;
                if(FileBrowser.exists(rootPath))
                    urlSet.add(rootPath);
            }
            
        if(defaultUrl1 != null)
            urlSet.add("file:///" + defaultUrl1);

        if(defaultUrl2 != null)
            urlSet.add("file:///" + defaultUrl2);
        if(defaultUrl3 != null)
            urlSet.add("file:///" + defaultUrl3);
        
        RecordStorage.getInstance();
        RecordStorage.ensureFolderList();
        RecordStorage.getInstance().saveFolderList(urlSet);
    }

    public final String[] listUrls() {
        // Folders that no longer exist are pruned from the set before the array is built.
        urlSet.removeMissingFiles();
        return urlSet.toArray();
    }

    public final boolean hasBundled() {
        if(bundledIndex == -1)
            return false;
        return true;
    }

    // Get bundled tracks (tracknames converted to paths)
    public final String[] bundledPaths() {
        if(bundledTracks == null)
            return null;
        String tracks[] = new String[bundledTracks.length];
        for(int i = 0; i < bundledTracks.length; i++)
            tracks[i] = "/sounds/".concat(bundledTracks[i]);

        return tracks;
    }
    
    public final void openEntry(int index) {
        // The index is pushed before opening so goBack can restore the selection; an open that
        // fails without entering a level takes it off again.
        history.push("" + index);
        selection = 0;
        suppressErrors = false;
        try {
            if(currentLevel == rootDepth) {
                // At the root the row is first matched against the extra rows; any other row has
                // offset subtracted to reach the FileBrowser entry.
                if(index == bundledIndex) {
                    currentLevel++;
                    loadBundled(bundledTracks);
                    inBundled = true;
                    return;
                }
                if(index == localIndex) {
                    // Set before setRoot, so even if setRoot throws, the catch below still enters
                    // the level and shows the folder, and later listings show an empty list rather
                    // than failing.
                    suppressErrors = true;
                    fileOps.setRoot(1);
                    currentLevel++;
                    owner.showFolder();
                    return;
                }
                fileOps.enterDirectory(index - offset);
                currentLevel++;
            } else {
                fileOps.enterDirectory(index);
                currentLevel++;
            }
            owner.showFolder();
        } catch(IOException ioe) {
            // With suppressErrors, a failed open still counts as entering a level and keeps its
            // history entry, so goBack stays balanced.
            if(suppressErrors) {
                if(currentLevel == rootDepth)
                    currentLevel++;
                owner.showFolder();
            } else {
                history.pop();
                errorCode = 102;
                GameController.advanceState((short)127, (short)102);
            }

        }
    }

    // Get path of item at given index in current filebrowser view
    private String entryPath(int index) {
        String path = null;
        // In bundled view the row holds the full path. At the root, offset is subtracted to skip
        // the extra rows.
        if(inBundled)
            path = entries[index].path;
        else
            path = currentLevel != rootDepth ? fileOps.getEntryUrl(index) : fileOps.getEntryUrl(index - offset);
        return path;
    }

    public final void goBack() {
        // Any running preview is stopped before the view changes.
        if(ui.previewing) {
            slider.stop();
            ui.previewing = false;
        }
        // At the root, going back leaves the browser entirely and discards history.
        if(currentLevel == rootDepth) {
            owner.closeBrowser();
            selection = 0;
            history.removeAllElements();
        } else {
            selection  = Integer.parseInt((String)history.pop());
            currentLevel--;
            if(inBundled) {
                owner.showFolder();
                inBundled = false;
            } else {
                try {
                    // Going back from the local entry's top (root index 1 at depth 0), or from a
                    // suppressed-error level back to the root, reopens musicRoot instead of
                    // calling goUp.
                    if(fileOps.rootIndex == 1 && fileOps.depth == 0) {
                        fileOps.open(musicRoot);
                        owner.showFolder();
                    } else if(suppressErrors && currentLevel == rootDepth){
                        fileOps.open(musicRoot);
                        owner.showFolder();
                    } else {
                        fileOps.goUp();
                        owner.showFolder();
                    }
                } catch(IOException ioe) {
                    errorCode = 102;
                    GameController.advanceState((short)127, (short)102);
                }
            }
        }
    }

    public final boolean markEntry(int index) {
        Path entry = entries[index];
        String path = entry.path;
        // Bundled "/sounds/" paths skip the existence check.
        if(!path.startsWith("/sounds/") && !FileBrowser.exists(path)) {
            errorCode = path.equals("file:///E:/") ? (byte)101 : (byte)102;
            GameController.advanceState((short)127, (short)102);
            return false;
        }
        // add returns false for a folder already in the list, which shows that message instead.
        if(urlSet.add(path)) {
            entry.marked = true;
            return true;
        }
        // The message is shown only when advanceState returns true.
        if(GameController.advanceState((short)150, (short)102))
            ui.showAlreadyListed();
        return false;
    }

    public final void removeUrl(int index) {
        String path = entries[index].path;
        // Only the in-memory set changes here; saveUrls persists it.
        urlSet.remove(path);
        entries[index].marked = false;
    }

    // Switch browser view to folder list
    public final void loadUrlEntries() {
        state = 1;
        // Pruned first, so count and toArray both reflect the same surviving folders. Every row is
        // marked, because each one is in the set.
        urlSet.removeMissingFiles();
        int total = urlSet.count;
        entries = new Path[total];
        String urls[] = urlSet.toArray();
        for(int i = 0; i < total; i++) {
            int idx = paths.indexOf(urls[i]);
            if( idx > -1 )
                entries[i] = new Path("" + paths.elementAt(idx), "" + labels.elementAt(idx));
            else
                entries[i] = new Path(urls[i], null);
            entries[i].marked = true;
        }
        ui.showPlaylistEntries(entries);
    }

    public final void refresh() {
        state = 2;
        owner.showFolder();
    }  

    // Remembers the given path and opens its info view
    public final void openInfo(String path) {
		// A fresh array each time, so values from an earlier fillInfo never leak into the next
		// one.
		infoFields = new String[3];
		infoFields[0] = path;
    	// Only file URLs are checked for existence; "/sounds/" passes straight through.
    	if (path.startsWith("file:///")) {
    		if (!FileBrowser.exists(path)) {
	            GameController.advanceState((short)127, (short)102);
	            return;
    		}
    	}
    	
        owner.showFolderInfo();
    }
	

    public final void startSearch() {
        owner.chooseSource(0);
    }

    public final void saveFolders() {
    	owner.saveFolders();
    }

    public final void previewEntry(int index)
    {
        String path = entryPath(index);
        // A code of 1 switches to the slider screen. Otherwise playback is stopped and the message
        // is chosen by whether the code is -1.
        byte code = slider.play(path);
        if(code == 1) {
            ui.showSelectionMode();
            slider.addChild(ui.mainMenu);
            GameCanvas.setScreen(slider);
        } else {
            slider.stop();
    		String info = Strings.get(code == -1 ? 29 : 112);
            if(GameController.advanceState((short)148, (short)102))
                ui.showMessage(info);
        }
    }

    public final void stopPlayback() {
        slider.stop();
        ui.resumeAndRefresh();
    }

    public final void fillInfo()
        throws Exception {
        int count = 0;

        // Reset first because countFiles adds to fileCount.
        fileOps.fileCount = 0;
        
        if (infoFields[0].equals("/sounds/")) {
        	infoFields[0] = Path.soundsRoot;
	    	// For bundled tracks, the count is the number of filtered tracks and no size is given.
	    	infoFields[1] = String.valueOf(bundledTracks.length);
	        infoFields[2] = null;
        } else {
	    	fileOps.countFiles(infoFields[0]);
	    	count = fileOps.fileCount;
	        long size = FileBrowser.getDirectorySize(infoFields[0]);
	        
	        String fullPath;
	        if ((fullPath = FileBrowser.getFullPath(infoFields[0])) != null) {
		        infoFields[0] = fullPath;
	        }
	        
	        if (infoFields[0].startsWith("/")) {
	        	infoFields[0] = "file://" + infoFields[0];
	        	
	        }
	    	
	    	// find the longest known folder that prefixes the path
	    	int longestLength = 0;
	        String label = new String();
	        String longestPath = new String();
	        
	        for (int i = 0; i < paths.size(); i++) {
	        	if (infoFields[0].startsWith(((String)paths.elementAt(i)))) {
	        		if (((String)paths.elementAt(i)).length() > longestLength) {
	        			label = (String)labels.elementAt(i);
	        			longestPath = (String)this.paths.elementAt(i);
	        			longestLength = ((String)paths.elementAt(i)).length();
	        		}
	        	}
	        }
	        
	        
	        infoFields[0] = longestLength > 0 ? label + infoFields[0].substring(longestPath.length()) : FileBrowser.getFullPath(infoFields[0]);
	        
	        if (infoFields[0].startsWith("/")) {
	        	infoFields[0] = infoFields[0].substring(1);
	        }
	        
	    	infoFields[1] = String.valueOf(count);
	        // Bytes divided by 1024 as a float; for example, 2048 bytes gives "2.0".
	        infoFields[2] = String.valueOf(size / 1024.0f);
        }
    }

    public final void showInfo() {
        // Shows whatever the last fillInfo left in infoFields.
        ui.showInfo(infoFields[0], infoFields[1], infoFields[2]);
    }

    public final void onClipEnd() {
        ui.resumeAndRefresh();
    }

    public final void setPlaying(boolean playing) {
        // Only a true value refreshes the screen; false is ignored.
        if(playing)
            ui.resumeAndRefresh();
    }

    public final void closeInfo() {
        // The screen is switched only when advanceState returns true.
        if(GameController.advanceState((short)102, (short)119))
            GameCanvas.setScreen(ui);
    }


}
