package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A caption with one of several options; selectNext steps through them and wraps around.
 */
public final class OptionSelector extends Widget {

    /**
     * This is read once at class initialization, so GameCanvas.smallBoldFont must already be set
     * when the first OptionSelector is used. All instances share the font.
     */
    private static final Font font = GameCanvas.smallBoldFont;
    private String caption;
    private String[] options;
    private int selected;

    public OptionSelector(String caption, String[] options) {
        this.caption = caption;
        this.options = options;
    }

    public final String getSelectedItem() {
        // selected starts at 0, so options must hold at least one entry.
        return options[selected];
    }

    /**
     * An option that is not in the list leaves the selection unchanged.
     */
    public final void setSelectedItem(String option) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(option)) {
                selected = i;
                return;
            }
        }
    }

    public final void selectNext() {
        // This wraps around, e.g. with three options 2 goes to 0.
        selected = (selected + 1) % options.length;
    }

    public final void layout() {
        // The text is drawn at top + 4, so this leaves 4 pixels above and 4 below it.
        height = font.getHeight() + 8;
    }

    public final void paintWidget(Graphics g) {
        // The focused row gets the same highlight as a focused CheckBoxItem.
        if (focused) {
            g.setColor(Theme.focusFill);
            g.fillRoundRect(left + 8, top, width - 8, height, 10, 10);
            g.setColor(Theme.borderColor);
            g.drawRoundRect(left + 8, top, width - 8, height, 10, 10);
        }
        g.setFont(font);
        g.setColor(Theme.textColor);
        String value = "< " + options[selected] + " >";
        // Mirrored layout swaps the sides: the caption is right-aligned and the value is
        // left-aligned.
        if (GameCanvas.isMirrored()) {
            g.drawString(caption, left + width - 6, top + 4, Graphics.TOP | Graphics.RIGHT);
            g.drawString(value, left + 14, top + 4, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(caption, left + 14, top + 4, Graphics.TOP | Graphics.LEFT);
            g.drawString(value, left + width - 6, top + 4, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
