/*
 * Shows a level's high-score table. showItems sets the title and adds one label row per name with
 * its score, colouring the marked row. The single soft key command hands control back to the
 * HighScoreController through handle.
 */
package unnamed;

/**
 * A level's high-score table after a new entry: five rows of name and score, the new one marked.
 */
public final class ListScreen extends MenuFrame implements EventHandler {

    private HighScoreController owner;

    public ListScreen(HighScoreController owner) {
        super("");
        this.owner = owner;
        ItemSelector buttons = new ItemSelector();
        buttons.setSelected(new SoftKeyCommand(Strings.get(71)));
        buttons.listener = this;
        addChild(buttons);
    }

    public final void showItems(String title, String[] names, short[] scores, int marked) {
        setTitle(title);
        for (int i = 0; i < names.length; i++) {
            MarqueeLabel row = new MarqueeLabel(names[i], String.valueOf(scores[i]));
            row.padding = 6;
            // marked is an index into names; a value outside 0..names.length-1, such as -1,
            // colours no row.
            if (i == marked) {
                row.textColor = Theme.subtitleColor;
            }
            addChild(row);
        }
    }

    public final void handle(SoftKeyCommand command, ItemSelector source) {
        owner.showResultDetails();
    }
}
