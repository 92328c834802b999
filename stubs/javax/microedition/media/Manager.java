// Stand-in for JSR-135's javax.microedition.media.Manager, replacing MicroEmulator's (which makes no
// player for locators and players without duration, stop time or metadata): opens file:/// URLs
// through JSR-75 and plays MIDI and WAV through Java Sound.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

    static final String MIDI = "audio/midi";
    static final String WAV = "audio/x-wav";

    private Manager() {
    }

    /** The content types a player can be made for: all of them for a null protocol or "file". */
    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null || protocol.equals("file")) {
            return new String[] { MIDI, WAV };
        }
        return new String[0];
    }

    /**
     * A player for a file:/// URL, its content type told by the file name's suffix
     * (.mid, .midi, .wav) or else by the data.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("No locator");
        }
        if (!locator.startsWith("file:")) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        byte[] data;
        FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
        try {
            InputStream in = file.openInputStream();
            try {
                data = readAll(in);
            } finally {
                in.close();
            }
        } finally {
            file.close();
        }
        String name = locator.toLowerCase();
        String type = null;
        if (name.endsWith(".mid") || name.endsWith(".midi")) {
            type = MIDI;
        } else if (name.endsWith(".wav")) {
            type = WAV;
        }
        return create(data, type);
    }

    /** A player for the stream's data, read at once; a null type is told from the data. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("No stream");
        }
        byte[] data;
        try {
            data = readAll(stream);
        } finally {
            stream.close();
        }
        return create(data, type);
    }

    private static Player create(byte[] data, String type) throws MediaException {
        if (type == null) {
            type = sniff(data);
            if (type == null) {
                throw new MediaException("Unknown content type");
            }
        }
        String t = type.trim().toLowerCase();
        if (t.indexOf(';') >= 0) {
            t = t.substring(0, t.indexOf(';')).trim();
        }
        if (t.equals(MIDI)) {
            return new SequencePlayer(data);
        } else if (t.equals(WAV)) {
            return new ClipPlayer(data);
        }
        throw new MediaException("Unsupported content type: " + type);
    }

    /** The type shown by the data's header: "MThd" for MIDI, "RIFF....WAVE" for WAV; else null. */
    private static String sniff(byte[] d) {
        if (d.length >= 4 && d[0] == 'M' && d[1] == 'T' && d[2] == 'h' && d[3] == 'd') {
            return MIDI;
        }
        if (d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F'
                && d[8] == 'W' && d[9] == 'A' && d[10] == 'V' && d[11] == 'E') {
            return WAV;
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
