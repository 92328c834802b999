package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Name entry for a new high score.
 */
public final class NameEntryScreen extends TextBox implements CommandListener {

    public NameEntryScreen(HighScoreController owner) {
        // Up to 16 characters of any input are allowed.
        super(Strings.get(65), "", 16, TextField.ANY);
        addCommand(new Command(Strings.get(71), Command.OK, 1));
        setCommandListener(this);
    }

    /**
     * Shows the entry, prefilled with the last name. The canvas tells the screen it hides that it
     * is paused, so a neutral screen is put there first and the finished round is not saved.
     */
    public final void showResult(String name, int score) {
        setString(name);
        setTitle(Strings.get(65) + " - " + Strings.get(91) + " " + score);
        GameCanvas.setScreen(new HourglassSpinner());
        GameCanvas.getDisplay().setCurrent(this);
    }

    public final String getText() {
        return getString();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // OK is the only command added, so any command shows the canvas again before returning to
        // the main screen.
        GameCanvas.show();
        HighScoreController.goBackToMain();
    }
}
