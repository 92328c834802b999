/*
 * Builds a two-page options screen over the GameSettings held by the given MediaSettings:
 * SettingsForm and ToggleForm load from that object in the constructor and write back to it in
 * getSettings. A single soft-key menu, mainMenu, offers select on the first page and yes or no on
 * the second, and handle routes each command to the page that owns it. backMenu is only attached
 * to the alert from showAlert and leads back to this screen.
 */
package unnamed;

public final class OptionsScreen extends TabCarousel implements EventHandler {

    private SettingsForm settingsForm;
    private ToggleForm toggleForm;
    private SoftKeyCommand selectCommand, yesCommand, noCommand, exitCommand, closeCommand;
    private GameSettings settings;
    private ItemSelector mainMenu;
    private MediaSettings mediaSettings;
    private ItemSelector backMenu;

    /** Creates a new instance of the OptionsScreen */
    public OptionsScreen(MediaSettings mediaSettings) {
        setTitle(Strings.get(97));
        this.mediaSettings = mediaSettings;
        settings = this.mediaSettings.getSettings();
        settingsForm = new SettingsForm(this);
        settingsForm.loadFrom(settings);
        addPage(settingsForm);
        toggleForm = new ToggleForm(this);
        toggleForm.loadFrom(settings);
        addPage(toggleForm);
        selectCommand = new SoftKeyCommand(Strings.get(95));
        // yesCommand and selectCommand share one label but are distinct objects, and handle() tells
        // them apart by identity.
        yesCommand = new SoftKeyCommand(Strings.get(95));
        noCommand = new SoftKeyCommand(Strings.get(23));
        exitCommand  = new SoftKeyCommand(Strings.get(8));
        closeCommand = new SoftKeyCommand(Strings.get(71));
        mainMenu = new ItemSelector();
        mainMenu.setSelected(selectCommand);
        mainMenu.setPending(exitCommand);
        mainMenu.listener = this;
        addChild(mainMenu);
        backMenu = new ItemSelector();
        backMenu.setSelected(closeCommand);
        backMenu.listener = this;
    }

    /**
     * Shows an info alert; its menu leads back to this screen.
     */
    public final void showAlert() {
        AlertBox alert;
        alert = SharedStore.getSharedAlert();        
        alert.setType(AlertBox.TYPE_INFO);
        alert.setTimeout(7);
        alert.setText(Strings.get(29));
        // The alert is shared, so backMenu is what routes its dismissal back here through handle.
        alert.addChild(backMenu);
        GameCanvas.setScreen(alert);
    }

    public final void handle(SoftKeyCommand cmd, ItemSelector source) {
        SoftKeyCommand command;

        // The source is checked before the command, so any command from backMenu simply returns to
        // this screen.
        if (source == backMenu) {
            GameCanvas.setScreen(this);
        } else if (cmd == exitCommand) {
            // The settings page reacts to leaving before MediaSettings closes the options.
            settingsForm.onExit();
            MediaSettings.closeOptions();
        } else if (cmd == selectCommand) {
            settingsForm.onSelect();
        } else { // yesCommand or noCommand
            // Yes and no both toggle the focused checkbox; the soft key then flips to the other
            // command so it offers the opposite change next time.
            if (cmd == yesCommand) {
                toggleForm.onSelect();
                command = noCommand;
            } else if (cmd == noCommand) {
                toggleForm.onSelect();
                command = yesCommand;
            } else {
                return;
            }
            mainMenu.setSelected(command);
        }
    }

    public final GameSettings getSettings() {
        // Both pages write their current values into the same settings object, which is then
        // returned.
        settingsForm.saveTo(settings);
        toggleForm.saveTo(settings);        
        return settings;
    }

    public final void onShow() {
        super.onShow();
        // Every showing starts on the settings page with the select key, whatever page was open
        // before.
        selectPage(settingsForm);
        mainMenu.setSelected(selectCommand);
    }

    public final void onPageChanged(int index) {
        SoftKeyCommand command;

        // Page 1 offers no when the focused box is checked and yes otherwise, the same rule
        // ToggleForm.handleKey applies; any other page index leaves the key as it is.
        switch (index) {
            case 0:
                command = selectCommand;
                break;
            case 1:
                if (toggleForm.isFocusedChecked()) {
                    command = noCommand;
                } else {
                    command = yesCommand;
                }
                break;
            default:
                return;
            }
            mainMenu.setSelected(command);
    }

    // Accessors used by the option pages
    public static SoftKeyCommand getNoCommand(OptionsScreen screen) {
        return screen.noCommand;
    }

    public static ItemSelector getMainMenu(OptionsScreen screen) {
        return screen.mainMenu;
    }

    public static SoftKeyCommand getYesCommand(OptionsScreen screen) {
        return screen.yesCommand;
    }

    public static MediaSettings getMediaSettings(OptionsScreen screen) {
        return screen.mediaSettings;
    }
}
