// Stand-in for MicroEmulator's org.microemu.cldc.file.FileSystemConnectorImpl, which opens the
// file:// connections. MicroEmulator's FileConnection.setFileConnection does nothing, and its getURL
// throws once the connection is closed; the connections opened here move to an entry of the
// current folder or up (JSR-75), and keep their URL after close, as JSR-75 has it.
package org.microemu.cldc.file;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplementationUnloadable;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Opens each name that starts with the protocol prefix as a Movable connection, inside a
 * privileged block run with the access context captured at construction, and rethrows an
 * IOException from that action unchanged. Movable's setFileConnection opens a second connection,
 * either to the named entry or, for "..", to the URL cut back to its parent folder. It then copies
 * every instance field declared in FileSystemFileConnection from that connection into itself by
 * reflection.
 */
public class FileSystemConnectorImpl extends ConnectorAdapter implements ImplementationUnloadable {

    public final static String PROTOCOL = org.microemu.cldc.file.Connection.PROTOCOL;

    private final AccessControlContext acc;
    private final String fsRoot;

    FileSystemConnectorImpl(String fsRoot) {
        acc = AccessController.getContext();
        this.fsRoot = fsRoot;
    }

    public Connection open(final String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith(PROTOCOL)) {
            throw new IOException("Invalid Protocol " + name);
        }
        return (Connection) doPrivilegedIO(new PrivilegedExceptionAction() {
            public Object run() throws IOException {
                return new Movable(name);
            }
        }, acc);
    }

    static Object doPrivilegedIO(PrivilegedExceptionAction action, AccessControlContext context) throws IOException {
        try {
            return AccessController.doPrivileged(action, context);
        } catch (PrivilegedActionException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.toString());
        }
    }

    void notifyMIDletDestroyed() {
    }

    public void unregisterImplementation() {
        FileSystem.unregisterImplementation(this);
    }

    void notifyClosed(FileSystemFileConnection con) {
    }

    /** A file connection whose setFileConnection re-points it, taking over a new connection's state. */
    private final class Movable extends FileSystemFileConnection {

        private String url;

        Movable(String url) throws IOException {
            super(fsRoot, url.substring(PROTOCOL.length()), FileSystemConnectorImpl.this);
            this.url = super.getURL();
        }

        public String getURL() {
            return url;
        }

        public void setFileConnection(String name) throws IOException {
            if (!isDirectory()) {
                throw new IOException("Not a directory " + url);
            }
            String target = url + name;
            if (name.equals("..")) {
                // The parent folder; above a root the path is empty, an IOException.
                target = url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
            }
            FileSystemFileConnection next = new FileSystemFileConnection(fsRoot, target.substring(PROTOCOL.length()),
                    FileSystemConnectorImpl.this);
            if (!next.exists()) {
                throw new IllegalArgumentException("No such entry: " + name);
            }
            try {
                Field[] fields = FileSystemFileConnection.class.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    if (!Modifier.isStatic(fields[i].getModifiers())) {
                        fields[i].setAccessible(true);
                        fields[i].set(this, fields[i].get(next));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IOException(e.toString());
            }
            url = super.getURL();
        }
    }
}
