package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;

/**
 * Picks sound files from the given roots at random and queues them into the playlist. It stops at
 * the play limit, on a cancel through the ticker, or when addTrack returns -5.
 */
public final class SoundFinder implements FileSystemListener
{
    private long startTime;
    // when the WalkAndPlay behavior starts scanning (ms)
    private MusicChooser soundSource;
    // prerecorded sounds folder
    private SoundLibrary playlist;
    // keeps the next song to be played
    private Vector candidates;
    // possible roots where the search will start
    private Vector pending;
    // files found under walkAndPlay
    private Vector folders;
    // folders found under walkAndPlay
    private int maxPlays;
    // max number of plays allowed
    private int playCount;
    // number of plays made currently
    public int attempts;
    // number of tries
    private TickerThread stopper;
    // to stop the execution on demand
    private FileConnection connection;
    private String currentPath;
    // the current track location
    private String baseUrl;
    // base url path in case of WalkAndPlay status
    private Random random;
    // randomizer for path selection
    private String[] extensions; // supported cell ringtones file extensions
    private String[] roots; // all filesystem roots
    public byte lastResult; // last result code of playFile().


    public SoundFinder(MusicChooser source, String[] roots, int limit, SoundLibrary library, TickerThread ticker)
    {
        soundSource = source;
        this.roots = roots;
        this.maxPlays = limit;
        playlist = library;
        stopper = ticker;
        maxPlays = limit;
        // matchesExtension upper-cases the file name but not these entries, so only upper-case
        // entries can ever match.
        extensions = soundSource.getSupportedFormats();
        folders = new Vector();
        random = new Random ();
    }

    /**
     * Plays the files found directly under the roots, in random order,
     * until the play limit is reached.
     *
     * @return the number of files played
     */
    public final int playAll()
    {
        // false keeps nested roots exactly as given.
        fillCandidates(roots, false);

        if (candidates == null)
            return 0;

        playCount = 0;
        // a vector to keep all the files
        if (pending == null)
            pending = new Vector();
        else
            pending.removeAllElements();

        // if there are presets then iterate over them
        if (candidates.indexOf("/sounds/") > -1)
        {
            // The preset folder is listed through soundSource rather than opened as a file URL. It
            // is then dropped from candidates so the loop below never opens it.
            String[] presets = soundSource.bundledPaths();
            for (int i = 0; i < presets.length; i++)
            {
                pending.addElement(presets[i]);
            }
            candidates.removeElement("/sounds/");
        }

        // now collect the matching files directly under each root
        FileConnection rootConnection = null;
        // Only the direct children of each root are looked at. An IOException skips that root, and
        // the finally block still closes its connection.
        for (int i = 0; i < candidates.size(); i++)
        {
            try
            {
                rootConnection = (FileConnection) Connector.open(candidates.elementAt(i) + "", Connector.READ);
                if (rootConnection.exists())
                {
                    for (Enumeration e = rootConnection.list(); e.hasMoreElements();)
                    {
                        String filename = (String) e.nextElement();
                        if (matchesExtension(filename))
                        {
                            pending.
                                addElement(rootConnection.getURL()
                                            + filename);
                        }
                        if (stopper.isCancelled())
                        {
                            return playCount;
                        }
                    }
                }
            }
            catch (IOException ex)
            {}
            finally
            {
                try
                {
                    if (rootConnection != null)
                    {
                        rootConnection.close();
                        rootConnection = null;
                    }
                }
                catch (IOException ignored)
                {}
            }
        }

        // got candidate files here. At each round, play a random file from this collection;
        // stop if limit reached or folder is empty.
        boolean play = true;
        // Each pick is removed, so no file is queued twice and the loop ends after at most
        // pending.size() rounds.
        while (play && (pending.size() > 0))
        {
            int r = random.nextInt(pending.size());
            playFile(pending.elementAt(r) + "");

            pending.removeElementAt(r);

            if (stopper.isCancelled())
            {
                return playCount;
            }

            // A -5 result from addTrack ends the run before the limit is checked.
            if (lastResult == -5)
            {
                break;
            }
            
            if (playCount >= maxPlays)
            {
                play = false;
                break;
            }
        }

        return playCount;
    }

    /**
     * Wanders the folder tree at random for up to 20 seconds, playing files along the way. It then
     * falls back to the remembered folders and finally to a recursive scan of the roots. Returns
     * the number of files played; IOExceptions from opening entries propagate.
     */
    public final int walkAndPlay() throws Exception
    {
        // true drops roots nested inside other roots, so the recursive scan later does not visit a
        // folder twice.
        fillCandidates(roots, true);

        // ...and play a random entry

        openRandomEntry();
        boolean play = true;

        playCount = 0;
        // The 20000 ms budget is measured from here, after the first entry has already been
        // opened.
        markStart();

        // run under this context at most 20 seconds
        while (play && (elapsedMillis() < 20000))
        {
            // halt the selection if no more candidates available
            if (currentPath == null)
            {
                play = false;
                break;
            }

            if (stopper.isCancelled())
            {
                closeConnection();
                return playCount;
            }

            if (playCount >= maxPlays)
            {
                play = false;
                break;
            }

            // A step either plays one file or moves the connection, so the time check above is
            // what bounds a walk that keeps moving without playing.
            playStep();

            if (lastResult == -5)
            {
                closeConnection();
                return playCount;
            }
        }
        closeConnection();

        // if the time ran out before the limit was reached then play
        // the files of the collected folders
        if (play)
        {
            collectFolders();
            closeConnection();

            if (stopper.isCancelled())
            {
                return playCount;
            }

            if (lastResult == -5)
            {
                return playCount;
            }

            if (playCount >= maxPlays)
            {
                play = false;
            }
        }

        // check again...
        if (play)
        {
            playFolders();
        }

        return playCount;
    }

    /**
     * Copies paths into a fresh candidates vector. With randomize, each pass compares the first
     * candidate with the rest and removes the longer path of the first prefix pair found; of "/a/"
     * and "/a/b/", "/a/b/" goes, and an exact duplicate removes the later copy. There is at most
     * one removal per pass and paths.length passes.
     */
    private void fillCandidates(String[] paths, boolean randomize)
    {
        // if no starting path then start with no candidates
        if (paths == null)
        {
            candidates = new Vector();
            return;
        }

        // fill the candidates with the root list
        candidates = new Vector(paths.length);
        for (int i = 0; i < paths.length; i++)
        {
            candidates.addElement(paths[i]);
        }

        // remove paths nested in other candidates
        if (randomize)
        {
            for (int i = 0; i < paths.length; i++)
            {
                String candidate = (String) candidates.elementAt(0);

                boolean eliminate = false;
                int removeIndex = 0;

                // check against all others to see if it's included
                int size = candidates.size();
                for (int j = 1; j < size; j++)
                {
                    String against = (String) candidates.elementAt(j);
                    if (candidate.length() > against.length())
                    {
                        if (candidate.startsWith(against))
                        {
                            eliminate = true;
                            removeIndex = 0;
                            break;
                        }
                    }
                    else
                    {
                        if (against.startsWith(candidate))
                        {
                            eliminate = true;
                            removeIndex = j;
                            break;
                        }
                    }
                }
                if (eliminate)
                {
                    candidates.removeElementAt(removeIndex);
                }
            }
        }
    }

    /**
     * Performs one random move from the open connection: jump to another root (0), go up (1), go
     * into a subfolder (2), switch to a remembered folder (3) or play a file (4). Only the codes
     * that apply are collected, and one is drawn.
     */
    private void playStep() throws Exception
    {
        try
        {
            // ROOT is the preset sounds path
            if (currentPath.startsWith("/sounds/"))
            {
                // try to play a sound from the presets
                String[] sounds = soundSource.bundledPaths();
                // An empty preset list removes the preset root from candidates. Either way a new
                // entry is opened, so the walk never stays on the preset root.
                if ((sounds != null) && (sounds.length > 0))
                {
                    playFile(sounds[random.nextInt(sounds.length)]);
                }
                else
                {
                    // if no sounds here then remove this folder
                    candidates.removeElement(currentPath);
                }

                openRandomEntry();
                return;
            }
            // ROOT request ends here

            // start making the game, ie. play a sound and then maybe browse a folder.
            Vector folderList = new Vector();
            Vector fileList = new Vector();
            Vector moves = new Vector();

            // retrieve folder and file lists
            baseUrl = connection.getURL();

            for (Enumeration files = connection.list(); files.hasMoreElements();)
            {
                String filename = (String) files.nextElement();
                Vector target = null;
                // add folders and files to different queues
                if (filename.endsWith(FileBrowser.fileSeparator))
                {
                    target = folderList;
                }
                else if (matchesExtension(filename))
                {
                    target = fileList;
                }
                if (target != null)
                {
                    target.addElement(filename);
                }

                if (stopper.isCancelled())
                {
                    return;
                }
                if (lastResult == -5)
                {
                    return;
                }
            }

            // Only an empty folder reached as the candidate root itself is dropped; an empty
            // subfolder still offers going up or jumping elsewhere.
            if (baseUrl.equals(currentPath))
            {
                if ((folderList.size() == 0) && (fileList.size() == 0))
                {
                    // if the folder is really empty then remove current path
                    // from the candidates list and open a random entry again.
                    candidates.removeElement(currentPath);
                    openRandomEntry();
                    return;
                }
            }
            else
            {
                // can go up
                moves.addElement("1");
            }
            if (folderList.size() > 0)
            {
                // can go into a subfolder
                moves.addElement("2");
            }
            // A folder needs more than one matching file to be offered for direct play. It is then
            // remembered in folders, once per URL, for the timeout fallback.
            if (fileList.size() > 1)
            {
                // we can play sound from this folder,
                // but then we must add this folder to
                // the favorites list
                moves.addElement("4");
                if (folders.indexOf(connection.getURL()) == -1)
                {
                    folders.addElement(connection.getURL());
                }
            }
            if (candidates.size() > 0)
            {
                // can open other top
                moves.addElement("0");
            }
            if (folders.size() > 0)
            {
                // can play my folders
                moves.addElement("3");
            }

            // now process
            int moveCount = moves.size();
            // Each available option has equal weight, no matter how many files or folders back it.
            int moveIndex = random.nextInt(moveCount);
            int move = Integer.parseInt(moves.
                    elementAt(moveIndex) + "");
            switch (move)
            {
                case 0:
                    // open another top entry
                    openRandomEntry();
                    break;

                case 1:
                    // go into parent folder
                    connection.setFileConnection("..");
                    currentPath = connection.getURL();
                    break;

                case 2:
                    // go into a subfolder
                    String folderName = (String) folderList.
                            elementAt(random.nextInt(folderList.size()));
                    connection.
                            setFileConnection(folderName);
                    currentPath = connection.getURL();
                    break;

                case 3:
                    // play a folder
                    openRandomFolder();
                    break;

                case 4:
                    // play a random single file
                    String filename = (String) fileList.
                            elementAt(random.nextInt(fileList.size()));
                    playFile(baseUrl
                             + filename);

                    if (stopper.isCancelled() ||
                            lastResult == -5)
                    {
                        return;
                    }
            }
            folderList.removeAllElements();
            fileList.removeAllElements();
            moves.removeAllElements();
        }
        catch (IOException ex)
        {
            throw ex;
        }
    }


    /**
     * Runs after the walk's time budget. It queues every matching file in the remembered folders,
     * plus the presets when the preset root is still a candidate, and plays them in random order
     * until the limit, a cancel or a -5 result. The connection field is reused for each folder,
     * and the first IOException aborts the whole collection.
     */
    private void collectFolders() throws IOException
    {
        // once we're here, the walkAndPlay folder mode has run out of time.
        // play all the sounds found in the folders vector...
        if (pending == null)
            pending = new Vector();
        else
            pending.removeAllElements();

        for (int i = 0; i < folders.size(); i++)
        {
            try
            {
                if (connection != null)
                {
                    // close the previously opened folder
                    connection.close();
                    connection = null;
                }
                connection = (FileConnection) Connector.open(folders.elementAt(i) + "", Connector.READ);
                for (Enumeration e = connection.list(); e.hasMoreElements();)
                {
                    if (stopper.isCancelled())
                    {
                        return;
                    }

                    String filename = (String) e.nextElement();
                    if (matchesExtension(filename))
                    {
                        pending.
                                addElement(connection.getURL() + filename);
                    }
                }
            }
            catch (IOException ex)
            {
                throw ex;
            }

            if (stopper.isCancelled())
            {
                return;
            }
        }

        // if soundSource sounds folder was on the list of roots
        // then also put in the pending list all the preset sounds
        if (candidates.indexOf("/sounds/") > -1)
        {
            String[] presets = soundSource.bundledPaths();
            for (int i = 0; i < presets.length; i++)
            {
                if (stopper.isCancelled())
                {
                    return;
                }

                pending.addElement(presets[i]);
            }
        }

        // play random pending file
        boolean play = true;
        while (play && (pending.size() > 0))
        {
            int r = random.nextInt(pending.size());
            playFile(pending.elementAt(r) + "");

            pending.removeElementAt(r);

            if (stopper.isCancelled())
            {
                return;
            }

            if (lastResult == -5)
            {
                return;
            }

            if (playCount >= maxPlays)
            {
                play = false;
                break;
            }
        }
    }

    /**
     * Last fallback: collects matching files from every candidate root except the preset one,
     * recursively, and plays them at random under the same stop rules.
     */
    private void playFolders() throws Exception
    {
        if ((candidates.size() == 0) || (candidates == null))
        {
            return;
        }

        // we have roots that are folders containing files...
        if (pending == null)
            pending = new Vector();
        else
            pending.removeAllElements();

        // add all files from all roots to the pending list
        for (int i = 0; i < candidates.size(); i++)
        {
            String candidate = (String) candidates.elementAt(i);

            if (candidate.startsWith("/sounds/"))
                continue;

            scanFolder(candidate);
        }

        // play now
        boolean play = true;
        while (play && (pending.size() > 0))
        {
            int r = random.nextInt(pending.size());
            playFile(pending.elementAt(r) + "");

            pending.removeElementAt(r);

            if (stopper.isCancelled())
            {
                return;
            }

            if (lastResult == -5)
            {
                return;
            }

            if (playCount >= maxPlays)
            {
                play = false;
                break;
            }
        }
    }

    /**
     * Lists the folder fully and closes it before descending, so at most one connection from this
     * scan is open at a time. Child names are appended straight to candidate, so candidate must
     * end with the separator.
     */
    private void scanFolder(String candidate) throws Exception
    {
        if (stopper.isCancelled())
            return;

        String filename;
        Vector filesHere = new Vector();
        FileConnection folderConnection = null;
        try
        {
            folderConnection = (FileConnection) Connector.open(candidate, Connector.READ);
            Enumeration entries = folderConnection.list();
            for (; entries.hasMoreElements();)
            {
                filesHere.addElement(entries.nextElement().toString());
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            try
            {
                folderConnection.close();
            }
            catch (Exception ignored)
            {}
        }

        int fileCount = filesHere.size();
        folderConnection.getURL();
        for (int k = 0; k < fileCount; k++)
        {
            if (stopper.isCancelled())
            {
                return;
            }

            filename = (String) filesHere.elementAt(k);
            if (filename.endsWith(FileBrowser.fileSeparator))
            {
                scanFolder(candidate + filename);
            }
            else
            {
                if (matchesExtension(filename))
                {
                    if (folders.indexOf(folderConnection.getURL()) == -1)
                        pending.addElement(candidate + filename);
                }
            }
        }
    }

    /**
     * Only the file name side is upper-cased before comparison.
     */
    private boolean matchesExtension(String filename)
    {
        for (int i = 0; i < extensions.length; i++)
        {
            if (filename.toUpperCase().endsWith(extensions[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when addTrack reports 0. A null name returns before lastResult is touched.
     */
    private boolean playFile(String filename)
    {
        boolean success = false;

        if (filename == null)
            return false;

        lastResult = playlist.addTrack(filename);
        switch (lastResult)
        {
            case -5:
                return false;
            // A 0 result falls through into -1, so a success counts both as a play and as an
            // attempt; -5 counts neither.
            case 0:
                playCount++;
                success = true;
            case -1:
                attempts++;
            default:
                break;
        }
        return success;
    }

    /**
     * Chooses a random candidate and opens it. Candidates whose path no longer exists are removed
     * and another is drawn until one exists or none remain, leaving currentPath null. The preset
     * root is returned without opening a connection.
     */
    private void openRandomEntry() throws Exception
    {
        closeConnection();
        currentPath = null;
        if ((candidates.size() == 0) || (candidates == null))
        {
            return;
        }
        int sel = random.nextInt(candidates.size());
        currentPath = (String) candidates.elementAt(sel);

        if (currentPath.startsWith("/sounds/"))
        {
            // ROOT means we have to play a preset sound here
            return;
        }

        if (!FileBrowser.exists(currentPath))
        {
            candidates.removeElement(currentPath);
            if (candidates.size() <= 0)
            {
                currentPath = null;
                return;
            }
            // remove this and open the next one...
            openRandomEntry();
            return;
        }

        closeConnection();
        try
        {
            connection = (FileConnection) Connector.open(currentPath, Connector.READ);
            // A path that is missing at open time is turned into an IOException, so the caller
            // sees the same failure as an open error.
            if (!connection.exists())
            {
                throw new IOException();
            }
        }
        catch (IOException ex)
        {
            closeConnection();
            throw ex;
        }
    }

    private void closeConnection()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
                connection = null;
            }
            catch (IOException ignored)
            {}
        }
    }

    /**
     * Switches the walk to a random remembered folder; any close or open failure propagates to
     * walkAndPlay.
     */
    private void openRandomFolder() throws IOException
    {
        currentPath = null;
        if ((folders.size() == 0) || (folders == null))
        {
            return;
        }
        int sel = random.nextInt(folders.size());
        currentPath = (String) folders.elementAt(sel);

        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (IOException ex)
            {
                throw ex;
            }
        }

        try
        {
            connection = (FileConnection) Connector.open(currentPath, Connector.READ);
        }
        catch (IOException ex)
        {
            throw ex;
        }
    }


    public final void rootChanged(int state, String rootName)
    {}

    /**
     * Only sets the cancel flag; running loops notice it at their next isCancelled check.
     */
    public final void stop()
    {
        stopper.cancel();
    }



    private void markStart()
    {
        startTime = System.currentTimeMillis();
    }

    private long elapsedMillis()
    {
        return (System.currentTimeMillis() - startTime);
    }
}
