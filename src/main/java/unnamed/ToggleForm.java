/*
 * Second options page with a hints checkbox and four stage checkboxes, copied from GameSettings by
 * loadFrom and back into it by saveTo. After each key the page sets the screen's soft key to no
 * when the focused box is checked and to yes otherwise, so the key always offers the opposite
 * change.
 */
package unnamed;

public final class ToggleForm extends TabPage {

    private CheckBoxItem    hintsBox,
    unlockedBox0,
    unlockedBox1,
    unlockedBox2,
    unlockedBox3;
    private MarqueeLabel stagesHeading;
    private final OptionsScreen owner;

    /** Creates a new instance of the ToggleForm */
    public ToggleForm(OptionsScreen owner)
    {
        super(Strings.get(32), null);
        this.owner = owner;
        itemSpacing = 2;
        addChild(new Spacer(10));
        hintsBox = new CheckBoxItem(Strings.get(94));
        addChild(hintsBox);
        focusChild(hintsBox);
        addChild(new Spacer(10));
        stagesHeading = new MarqueeLabel(null, Strings.get(105));
        addChild(stagesHeading);
        unlockedBox0 = new CheckBoxItem(Strings.get(58));
        addChild(unlockedBox0);
        unlockedBox1 = new CheckBoxItem(Strings.get(61));
        addChild(unlockedBox1);
        unlockedBox2 = new CheckBoxItem(Strings.get(4));
        addChild(unlockedBox2);
        unlockedBox3 = new CheckBoxItem(Strings.get(114));
        addChild(unlockedBox3);
    }
    
    public final void onSelect() {
        CheckBoxItem item;
        // Requires the focused child to be a CheckBoxItem, because of the cast; isFocusedChecked
        // has the same precondition.
        item = (CheckBoxItem) focused;
        item.toggle();
    }
    
    public final boolean isFocusedChecked() {
        CheckBoxItem item;
        item = (CheckBoxItem) focused;
        return item.checked;
    }
    
    public final void loadFrom(GameSettings settings) {
        hintsBox.setChecked(settings.showHints);
        boolean[] unlockedStages;        
        // Indexes 0 to 3 are read, so settings.unlocked must hold at least four entries.
        unlockedStages = settings.unlocked;
        unlockedBox0.setChecked(unlockedStages[0]);
        unlockedBox1.setChecked(unlockedStages[1]);
        unlockedBox2.setChecked(unlockedStages[2]);
        unlockedBox3.setChecked(unlockedStages[3]);
    }
    
    public final void saveTo(GameSettings settings) {
        settings.showHints = hintsBox.checked;
        boolean[] unlockedStages;
        // A fresh array replaces settings.unlocked rather than writing into the existing one.
        unlockedStages = new boolean[4];
        unlockedStages[0] = unlockedBox0.checked;
        unlockedStages[1] = unlockedBox1.checked;
        unlockedStages[2] = unlockedBox2.checked;
        unlockedStages[3] = unlockedBox3.checked;
        settings.unlocked = unlockedStages;
    }

    public final void onShow() {
        focusChild(hintsBox);
    }

    public final void handleKey(int keyCode) {
        // The base class handles the key first, so the check below reads the newly focused box.
        super.handleKey(keyCode);
        SoftKeyCommand command;

        if (isFocusedChecked()) {
            command = OptionsScreen.getNoCommand(owner);
        } else {
            command = OptionsScreen.getYesCommand(owner);
        }
        OptionsScreen.getMainMenu(owner).setSelected(command);
    }
}
