/*
 * Browses a device file system through one FileConnection that open, enterDirectory and goUp move
 * around, while depth tracks how far below the drive root that connection sits. listEntries reads
 * the current directory through filterEntries, which keeps directories and names ending in a
 * filter suffix, and fetchSortedEntries, which moves directories to the front. The resulting array
 * is kept so that enterDirectory and getEntryUrl can take an index into it. Static helpers open
 * their own short-lived connections to test a path, resolve a full path or size a directory, and
 * countFiles walks a tree adding matches to fileCount.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;

public final class FileBrowser implements FileSystemListener
{
    /**
     * Used by depthOf to count levels and by the listing code to spot directories, whose names end
     * with it; the static block falls back to "/" when the system property is absent.
     */
    public static String fileSeparator;
    private FileConnection connection;
    /**
     * Suffixes compared against upper-cased entry names, so only upper-case filters can match; it
     * must be set before listEntries or countFiles, which both loop over it.
     */
    public String[] filters;
    /**
     * Result of the latest listEntries call; the indexes passed to enterDirectory and getEntryUrl
     * refer to this array.
     */
    private String[] entries;
    public int rootIndex;
    /**
     * Grows across countFiles calls and their recursion; nothing in this class resets it.
     */
    public int fileCount = 0;

    static
    {
        fileSeparator = System.getProperty("file.separator");
        if (fileSeparator == null)
        {
            fileSeparator = "/";
        }
    }

    /**
     * Counts the separators in the path after any "file:///" prefix, minus one.
     */
    public static int depthOf(String path)
    {
        int depth;
        int index;

        index = path.indexOf("file:///");

        if (index != -1)
        {
            path = path.substring(index + "file:///".length());
        }

        if (path == null)
        {
            return -1;
        }

        depth = -1;
        index = -1;

        while ((index = path.indexOf(fileSeparator, index+1)) != -1)
        {
            depth += 1;
        }

        return depth;
    }

    /** Creates a new instance of the FileBrowser */
    public FileBrowser()
    {
        depth = 0;
    }    

    public final void setRoot(int root) throws IOException
    {
        // Only 0 and 1 are handled; any other value leaves rootIndex and the connection as they
        // were.
        switch (root)
        {
            case 0:
                rootIndex = 0;
                open("file:///C:/");
                break;
            case 1:
                rootIndex = 1;
                open("file:///E:/");
                break;
        }
    }

    public static boolean exists(String path)
    {
        int index;

        index = path.indexOf("file:///");

        if (index == -1) {
            path = ("file:///" + path);
        }

        FileConnection connection = null;

        try
        {
            // Any failure opening or querying the path is printed and reported as false, and the
            // finally block closes the connection on every way out.
            connection = (FileConnection) Connector.open(path, Connector.READ);
            if (connection.exists())
            {
                return true;
            }
            return false;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public final void open(String root) throws IOException
    {
        int index;
        index = root.indexOf("file:///");

        if (index == -1) {
            root = ("file:///" + root);
        }

        // The previous connection is closed first; a failure to close is ignored and the new one
        // replaces it anyway.
        if (connection != null)
        {
            try
            {
                connection.close();
                connection = null;
            }
            catch (IOException ex)
            {
            }
        }
        connection = (FileConnection) Connector.open(root, Connector.READ);
        // When the path does not exist an IOException is thrown and depth keeps its old value,
        // although connection already points at the new path.
        if (connection.exists() == false)
        {
            throw new IOException();
        }
        else
        {
            // depth is taken from the URL here so that later enterDirectory and goUp calls only
            // need to adjust it by one.
            depth = depthOf(root);
        }
    }

    public int depth;

    public final void enterDirectory(int index) throws IOException
    {
        // The existing connection is moved rather than reopened; index must be valid for the array
        // from the last listEntries call.
        connection.setFileConnection(entries[index]);
        depth += 1;
    }

    public final void goUp() throws IOException
    {
        connection.setFileConnection("..");
        depth -= 1;
    }

    public final String[] listEntries() throws IOException
    {
        entries = fetchSortedEntries();
        return entries;
    }

    public static String getFullPath(String filepath)
    {
        FileConnection connection = null;
        try
        {
            connection = (FileConnection) Connector.open(filepath, Connector.READ);
            // Yields the directory part plus the name as the connection reports them, or null when
            // the open fails; the connection is closed in both cases.
            return (connection.getPath() + connection.getName());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public final String getEntryUrl(int index)
    {
        return (connection.getURL() + entries[index]);
    }

    /**
     * Lists the filtered entries with directories moved to the front.
     */
    private String[]fetchSortedEntries() throws IOException
    {
        Vector filtered;
        // The second argument asks list to include hidden entries as well.
        filtered = filterEntries(connection.list("*", true), filters);
        String[]        names;
        names = new String[filtered.size()];
        filtered.copyInto(names);
        String held;

        // For each position holding a file, the next directory after it is swapped in. Example:
        // [a.txt, d1/, b.txt, d2/] becomes [d1/, a.txt, b.txt, d2/] at i=0 and [d1/, d2/, b.txt,
        // a.txt] at i=1, so directories keep their listed order while files may change order.
        for (int i = 0; i < names.length - 1; i++)
        {
            if (!names[i].endsWith(fileSeparator))
            {
                for (int j = i; j < names.length; j++)
                {
                    if (names[j].endsWith(fileSeparator))
                    {
                        held = names[i];
                        names[i] = names[j];
                        names[j] = held;
                        break;
                    }
                }
            }
        }
        return names;
    }

    public final String getCurrentUrl()
    {
        // Before the first successful open there is no current directory, so this throws
        // IllegalStateException.
        if (connection == null)
        {
            throw new IllegalStateException();
        }
        return connection.getURL();
    }

    private static Vector filterEntries(Enumeration list, String[] filters)
    {
        Vector kept = new Vector();
        while(list.hasMoreElements())
        {
            String name = (String)list.nextElement();
            boolean include = false;

            for (int j = 0; j < filters.length; j++)
            {
                if (name.toUpperCase().endsWith(filters[j]))
                {
                    include = true;
                    break;
                }
            }

            // Names ending in the separator are directories and are kept whatever the filters say,
            // so they stay navigable.
            if (name.endsWith(fileSeparator))
            {
                include = true;
            }

            if (include)
            {
                kept.addElement(name);
            }
        }
        return kept;
    }

    /**
     * Same suffix test as filterEntries but without the directory rule; countFiles uses it for
     * single names.
     */
    private boolean matchesFilter(String name)
    {
        for (int i = 0; i < filters.length; i++)
        {
            if (name.toUpperCase().endsWith(filters[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursively counts the files under url that match the filters.
     */
    public void countFiles(String url)
    {
        FileConnection fcon = null;
        Enumeration list = null;

        try
        {
            // Any failure to open or list this directory is swallowed and leaves list null, so
            // that subtree adds nothing.
            fcon = (FileConnection) Connector.open(url, Connector.READ);
            list = fcon.list();
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (fcon != null)
                {
                    fcon.close();
                }
            }
            catch (Exception e)
            {
            }
        }

        if (list == null)
        {
            return;
        }

        while (list.hasMoreElements())
        {
            String name = list.nextElement().toString();
            if (name.endsWith(fileSeparator))
            {
                // Directory names end with the separator, so url plus name gives the child's URL
                // for the recursive call; this holds only when url itself ends with a separator.
                countFiles(url + name);
            }
            else if (matchesFilter(name))
            {
                // Only matching files are counted; directories themselves never add to the total.
                fileCount += 1;
            }
        }
    }

    public static long getDirectorySize(String filepath) throws Exception
    {
        FileConnection fc = null;
        long size = 0;

        try
        {
            fc = (FileConnection) Connector.open(filepath, Connector.READ);
            // The argument true includes hidden files in the total; any failure is rethrown to the
            // caller.
            size = fc.directorySize(true);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                fc.close();
            }
            catch (Exception e)
            {
            }
        }
        return size;
    }

    /**
     * Root add and remove notifications are ignored.
     */
    public void rootChanged(int state, String rootName)
    {
        
    }
}
