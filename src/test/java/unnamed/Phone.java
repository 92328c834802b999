package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet under MicroEmulator's Headless in this JVM, with its emulated file system
 * and file record stores under target/phone/NAME, and drives it through key presses.
 */
public final class Phone {

    /**
     * Key codes as the canvas receives them through keyPressed; all are negative.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Set by prepare, which must run first: drive() and the tests' saved files resolve against it.
     */
    public static File home;

    /**
     * Sets up the phone's folders (wiping any earlier run when fresh) and the device properties.
     */
    public static File prepare(String name, boolean fresh) {
        // Each test class has its own folder, so classes share no record stores or files.
        home = new File("target/phone/" + name).getAbsoluteFile();
        // Only a fresh start wipes; a second run keeps what the child JVM left in the same folder.
        if (fresh) {
            delete(home);
        }
        // drive() finds the emulated file system under home/.microemulator, so user.home must
        // point here before the emulator starts.
        System.setProperty("user.home", home.getPath());
        System.setProperty("fileconn.dir.memorycard", "file:///E:/");
        System.setProperty("fileconn.dir.memorycard.name", "Memory card/");
        System.setProperty("fileconn.dir.tones", "file:///C:/predefgallery/predeftones/");
        System.setProperty("fileconn.dir.tones.name", "Phone/Tones/");
        // Made here so the folders the properties name exist even when no test writes into them.
        drive("C:/predefgallery/predeftones").mkdirs();
        drive("E:").mkdirs();
        return home;
    }

    /** A folder or file of the emulated file system, e.g. "C:/Music". */
    public static File drive(String path) {
        return new File(home, ".microemulator/filesystem/" + path);
    }

    /**
     * File record stores persist between JVMs; the system class loader lets the tests read the
     * game's static fields, such as GameController.state.
     */
    public static void start(String name, boolean fresh) {
        prepare(name, fresh);
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--impl",
                "org.microemu.cldc.file.FileSystem", "--resizableDevice", "240", "320", "--propertiesjad",
                "src/main/jad/MGuess.jad", "com.velrerix.mguess.MGuessMIDlet" });
    }

    /** Starts the game and waits for the main menu. */
    public static void startAtMenu(String name, boolean fresh) {
        start(name, fresh);
        awaitState(11);
    }

    /**
     * Writes tracks "Song 0".."Song n-1" (12 s each) into C:/Music, the folder the JAD marks for
     * My music, starts a fresh game and chooses My music: the game then starts its first round.
     */
    public static void startGame(String name, int tracks) throws Exception {
        // Wiped here, before the tracks go in, so startAtMenu below must not wipe again.
        prepare(name, true);
        for (int i = 0; i < tracks; i++) {
            // writeMidi puts the title in the track name, so the game sees "Song i".
            writeMidi(new File(drive("C:/Music"), "t" + i + ".mid"), "Song " + i, 12);
        }
        startAtMenu(name, false);
        // The menu's first entry leads to the music menu (102), whose first entry is My music.
        press(SELECT);
        awaitState(102);
        press(SELECT);
        awaitState(403);
    }

    public static void awaitState(int state) {
        until(() -> GameController.state == state, "state " + state);
    }

    public static void until(BooleanSupplier done) {
        until(done, "the condition");
    }

    /** Waits up to 30 s for done; the failure names what was expected. */
    private static void until(BooleanSupplier done, String expected) {
        // The deadline is checked only between polls, so a timeout is at most one 20 ms poll late.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The current state and screen go in the message so a timeout shows where the game
                // stopped.
                throw new AssertionError("timed out in state " + GameController.state + " on " + screen()
                        + ", expected " + expected);
            }
            sleep(20);
        }
    }

    /** Waits for an alert with this text. */
    public static void awaitAlert(String text) {
        // Compares the whole text field, unlike alertText, which joins the lines.
        until(() -> screen() instanceof AlertBox && text.equals(get(screen(), "text")));
    }

    /** The text of the alert on the screen, once one shows. */
    public static String alertText() {
        awaitScreen(AlertBox.class);
        // The lines are joined by single spaces and the ends trimmed, so a test needn't know where
        // they break.
        Vector lines = (Vector) get(screen(), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i)).append(' ');
        }
        return text.toString().trim();
    }

    public static QuizRound quiz() {
        return (QuizRound) get(GameSession.getInstance(), "quiz");
    }

    /** Picks the right title, or a wrong one still shown (again if it vanishes on the way). */
    public static void answer(boolean right) {
        QuizRound quiz = quiz();
        // The question screen's title list; its field is also named quiz.
        ScrollList list = (ScrollList) get(get(quiz, "screen"), "quiz");
        int correct = ((Integer) get(quiz, "correctIndex")).intValue();
        // Repeats while the quiz stays in state 4, since a title can vanish under the cursor
        // before Select lands.
        while (quiz.state == 4) {
            int at = list.getSelectedIndex();
            // A wrong pick must skip empty labels: a vanished title leaves a blank row.
            if (right ? at == correct : at != correct && !list.getLabel(at).equals("")) {
                press(SELECT);
                // Up to 1 s (20 x 50 ms) for the answer to take; otherwise the loop tries again.
                for (int i = 0; i < 20 && quiz.state == 4; i++) {
                    sleep(50);
                }
            } else {
                // The wait for the cursor to move keeps the next pass from reading the old row.
                press(DOWN);
                until(() -> list.getSelectedIndex() != at);
            }
        }
    }

    /** OK on an alert or page of the quiz, which drops keys for 300 ms after an answer. */
    public static void ok() {
        // 400 ms outlasts the 300 ms in which keys are dropped.
        sleep(400);
        press(SELECT);
    }

    /** Plays the quiz to its results page: the first question as asked, the others wrong. */
    public static void playQuiz(boolean firstRight) {
        QuizRound quiz = quiz();
        // Alerts get OK, questions get an answer, and any other screen is waited out.
        while (quiz.state != 2) {
            if (screen() instanceof AlertBox) {
                ok();
                // Waits for the alert to close so the next pass doesn't press OK on it twice.
                until(() -> !(screen() instanceof AlertBox));
            } else if (quiz.state == 4 && quiz.trackIndex > 0 && screen() instanceof QuestionScreen) {
                // trackIndex is 1 on the first question, so only that one can be answered right.
                answer(firstRight && quiz.trackIndex == 1);
            }
            sleep(50);
        }
    }

    /** OK on the quiz results, then the playback list's next round: the board, running (404). */
    public static BoardScreen toBoard() {
        ok();
        awaitScreen(PlaybackScreen.class);
        // Left soft on the playback list is the next-round command.
        press(LEFT_SOFT);
        awaitState(404);
        return (BoardScreen) screen();
    }

    /** The board's cell that holds the half (1 or 2) of the pair. */
    public static int cell(int pair, int half) {
        // Each card is {pair, half}; its index in cards is its board cell.
        int[][] cards = ((MusicMemoryGame) get(GameSession.getInstance(), "board")).cards;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i][0] == pair && cards[i][1] == half) {
                return i;
            }
        }
        throw new AssertionError("no card " + pair + "/" + half);
    }

    /** Moves the board's cursor to the cell and presses Select. */
    public static void tap(int cell) {
        BoardScreen view = (BoardScreen) screen();
        int columns = ((Integer) get(view, "columns")).intValue();
        while (view.cursor != cell) {
            int from = view.cursor;
            // Only RIGHT and DOWN are used: right until the column matches, then down to the row.
            press(view.cursor % columns != cell % columns ? RIGHT : DOWN);
            // Each move is awaited so presses don't run ahead of the canvas.
            until(() -> view.cursor != from);
        }
        press(SELECT);
    }

    /** The face of a board cell: 0 down, 1 up, 2 gone with its pair. */
    public static int face(int cell) {
        Object view = get(get(GameSession.getInstance(), "board"), "view");
        return ((Integer) get(((Object[]) get(view, "cells"))[cell], "state")).intValue();
    }

    /** Finds every pair of the running board, OK on each match: the game then ends. */
    public static void matchAll() {
        // cell() throws for a missing pair number, so this expects pairs numbered 0 up to the
        // count.
        for (int pair = 0; MusicMemoryGame.getPairsLeft() > 0; pair++) {
            int first = cell(pair, 1);
            // The count after this match; the wait below needs both it and the match alert.
            int left = MusicMemoryGame.getPairsLeft() - 1;
            tap(first);
            // The second tap only after the first card shows face up.
            until(() -> face(first) == 1);
            tap(cell(pair, 2));
            until(() -> MusicMemoryGame.getPairsLeft() == left && screen() instanceof AlertBox);
            press(SELECT);
            until(() -> !(screen() instanceof AlertBox));
        }
    }

    /** The label rows of the screen, "caption text" each. */
    public static List rows() {
        List rows = new ArrayList();
        Vector children = ((ScreenContainer) screen()).children;
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof MarqueeLabel) {
                // Caption and text joined by a space; trim drops the space when either is empty.
                rows.add((get(children.elementAt(i), "caption") + " " + get(children.elementAt(i), "text")).trim());
            }
        }
        return rows;
    }

    public static void awaitScreen(Class type) {
        until(() -> type.isInstance(screen()), type.getName());
    }

    /**
     * Easy's playlist as the game stored it (slot 0: its flag in record 1 of PrePlaylist, its
     * tracks in record 2), the path and title of each track.
     */
    public static String[][] storedPlaylist(int tracks) throws Exception {
        // false: the store must already exist.
        RecordStore store = RecordStore.openRecordStore("PrePlaylist", false);
        try {
            // Record 1 is 3 bytes, its first byte 1.
            assertEquals(3, store.getRecord(1).length);
            assertEquals(1, store.getRecord(1)[0]);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
            String[][] playlist = new String[tracks][];
            for (int i = 0; i < tracks; i++) {
                // Each track is path, a long, title, a long; both longs are skipped.
                String path = in.readUTF();
                in.readLong();
                playlist[i] = new String[] { path, in.readUTF() };
                in.readLong();
            }
            return playlist;
        } finally {
            // Closed in finally so a failed assertion still closes the store.
            store.closeRecordStore();
        }
    }

    /** Presses and releases a key on the canvas, through the emulator's event queue. */
    public static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        // 150 ms after each press lets the MIDlet handle it before the next.
        sleep(150);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** The screen on the game canvas. */
    public static Screen screen() {
        // currentScreen is a static field of GameCanvas, hence the null target.
        return (Screen) get(GameCanvas.class, null, "currentScreen");
    }

    /** Reads a field of the object (or a static one when it is null), searching its superclasses. */
    public static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    public static Object get(Class type, Object target, String name) {
        // Walks up from type, so private fields of superclasses are found; the nearest declaration
        // wins.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Lets the tests read private fields.
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    public static String title(Screen s) {
        return (String) get(s, "title");
    }

    public static List labels(ScrollList list) {
        List labels = new ArrayList();
        for (int i = 0; i < list.itemCount; i++) {
            labels.add(list.getLabel(i));
        }
        return labels;
    }

    /** Writes a MIDI file of the given length with a track-name title. */
    public static void writeMidi(File file, String title, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // 480 ticks a beat; at the default 120 beats a minute that is 960 ticks a second.
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track track = sequence.createTrack();
        byte[] name = title.getBytes("UTF-8");
        // Meta type 3 is the track name.
        track.add(new MidiEvent(new MetaMessage(0x03, name, name.length), 0));
        // At the default 120 beats a minute a beat is half a second.
        for (int beat = 0; beat < seconds * 2; beat++) {
            // Notes stay within 60..83 (60 plus 0..23), varying by beat and title length.
            int note = 60 + (beat * 5 + title.length()) % 24;
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 80), beat * 480L));
            // Each note ends 400 ticks on, before the next beat starts.
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), beat * 480L + 400));
        }
        // A last event at seconds x 960 ticks sets the length: 12 s gives 11520.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), seconds * 960L));
        // File type 0: one track.
        MidiSystem.write(sequence, 0, file);
    }

    /**
     * Runs the test class's firstRun() in a JVM of its own (a first MIDlet on the same phone,
     * before the one in this JVM) and waits for it to succeed.
     */
    public static void runInChild(Class test) throws Exception {
        // Same java and class path as this JVM; Phone is the main class, the test class's name its
        // argument.
        Process child = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Phone.class.getName(), test.getName() }).inheritIO().start();
        // waitFor blocks until the child exits; nonzero means firstRun threw.
        if (child.waitFor() != 0) {
            throw new AssertionError("the first run failed: exit code " + child.exitValue());
        }
    }

    /** The child JVM of runInChild: the MIDlet's threads keep running, so it ends with exit. */
    public static void main(String[] args) {
        try {
            Class.forName(args[0]).getMethod("firstRun").invoke(null);
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than silently cutting a wait short.
            throw new AssertionError(e);
        }
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        // Children first, since a folder must be empty to delete; a failed delete is ignored.
        f.delete();
    }
}
