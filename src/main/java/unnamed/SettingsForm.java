/*
 * Lets the user cycle four option selectors and applies sound and volume changes at once through
 * GameController. OptionsScreen calls loadFrom while building the page, onSelect for its select
 * key, onExit before closing, and saveTo from getSettings. The label tables built in the
 * constructor are the same strings these methods compare against, so a change to one must be made
 * in all of them.
 */
package unnamed;

/**
 * First options page, holding sound, vibration, volume and level. Each value is kept as the
 * selected label string, and saveTo maps it back to a number.
 */
public final class SettingsForm extends TabPage
{
    private OptionSelector soundSelector, vibrateSelector;
    private OptionSelector levelSelector, volumeSelector;
    private final OptionsScreen owner;

    /** Creates a new instance of the SettingsForm  */
    public SettingsForm(OptionsScreen owner) {
        super(Strings.get(40), null);
        this.owner = owner;
        // Sound and vibration share one two-label table; loadFrom and saveTo treat Strings.get(72)
        // as true and Strings.get(70) as false.
        String[] toggle  = {Strings.get(70), Strings.get(72)};
        String[] volumes = {Strings.get(50), Strings.get(55), Strings.get(41)};
        String[] levels  = {Strings.get(90), Strings.get(67), Strings.get(31)};
        itemSpacing = 2;
        soundSelector = new OptionSelector(Strings.get(106), toggle);
        addChild(soundSelector);
        focusChild(soundSelector);
        vibrateSelector = new OptionSelector(Strings.get(98), toggle);
        addChild(vibrateSelector);
        volumeSelector = new OptionSelector(Strings.get(100), volumes);
        addChild(volumeSelector);
        // Level selector
        levelSelector = new OptionSelector(Strings.get(24), levels);
        addChild(levelSelector);
    }

    public final void onSelect() {
        OptionSelector focusedSelector;

        // Assumes focus is on one of the four selectors, since every child added here is an
        // OptionSelector.
        focusedSelector = (OptionSelector) focused;

        if (focusedSelector == soundSelector) {
            // When sound is currently on, the theme is paused and the selectNext at the end
            // switches the label to off.
            if (soundSelector.getSelectedItem().equalsIgnoreCase(Strings.get(72))) {
                GameController.pauseThemeMusic();
            } else {
                boolean musicPlaying;

                if (GameController.hasThemePlayer()) {
                    musicPlaying = GameController.resumeThemeMusic();
                } else {
                    // With no theme player, the result is whether the theme can be started
                    // again. OR-ing with false leaves that value unchanged.
                    musicPlaying = false|OptionsScreen.getMediaSettings(owner).controller.playThemeMusic();
                }

                // If the theme can be neither resumed nor started, an alert is shown and the label
                // is left unchanged, so sound stays off.
                if (!musicPlaying) {
                    owner.showAlert();
                    return;
                }
            }
        } else if (focusedSelector == volumeSelector) {
            // The selector is advanced first so that getVolume reads the new value. The return
            // then prevents a second advance below.
            focusedSelector.selectNext();
            GameController.restoreVolume(getVolume());
            return;
        }
        focusedSelector.selectNext();
    }

    public final void onExit() {
        // Leaving with sound set off stops the theme rather than leaving it paused.
        if (soundSelector.getSelectedItem().equalsIgnoreCase(Strings.get(70)))
        {
            GameController.stopThemeMusic();
        }
    }

    public final void loadFrom(GameSettings settings) {
        // Sound is shown as on only when the settings ask for it and the theme has not failed.
        soundSelector.setSelectedItem(Strings.get((settings.soundOn && !GameController.isThemeFailed()) ? 72 : 70));
        vibrateSelector.setSelectedItem(Strings.get(settings.vibrateOn ? 72 : 70));

        // A volume or level outside 0 to 2 leaves that selector on its current item.
        if (settings.volume == 0) {
            volumeSelector.setSelectedItem(Strings.get(50));
        } else if (settings.volume == 1) {
            volumeSelector.setSelectedItem(Strings.get(55));
        } else if (settings.volume == 2) {
            volumeSelector.setSelectedItem(Strings.get(41));
        }

        if (settings.level == 0) {
            levelSelector.setSelectedItem(Strings.get(90));
        } else if (settings.level == 1) {
            levelSelector.setSelectedItem(Strings.get(67));
        } else if (settings.level == 2) {
            levelSelector.setSelectedItem(Strings.get(31));
        }
    }

    public final void saveTo(GameSettings settings) {
        // A label matching neither value leaves the setting as it was; the same holds for the
        // blocks below.
        if (soundSelector.getSelectedItem().equals(Strings.get(72))) {
            settings.soundOn = true;
        } else if (soundSelector.getSelectedItem().equals(Strings.get(70))) {
            settings.soundOn = false;
        }

        if (vibrateSelector.getSelectedItem().equals(Strings.get(72))) {
            settings.vibrateOn = true;
        } else if (vibrateSelector.getSelectedItem().equals(Strings.get(70))) {
            settings.vibrateOn = false;
        }

        if (volumeSelector.getSelectedItem().equals(Strings.get(50))) {
            settings.volume = 0;
        } else if (volumeSelector.getSelectedItem().equals(Strings.get(55))) {
            settings.volume = 1;
        } else if (volumeSelector.getSelectedItem().equals(Strings.get(41))) {
            settings.volume = 2;
        }

        if (levelSelector.getSelectedItem().equals(Strings.get(90))) {
            settings.level = 0;
        } else if (levelSelector.getSelectedItem().equals(Strings.get(67))) {
            settings.level = 1;
        } else if (levelSelector.getSelectedItem().equals(Strings.get(31))) {
            settings.level = 2;
        }
    }

    /**
     * Any label other than the first two maps to 2, as the third volume label does.
     */
    private byte getVolume() {
        if (volumeSelector.getSelectedItem().equals(Strings.get(50))) {
            return 0;
        } else if (volumeSelector.getSelectedItem().equals(Strings.get(55))) {
            return 1;
        }
        return 2;
    }

    public final void onShow()
    {
        // Each showing puts focus back on the sound selector.
        focusChild(soundSelector);
    }

}
