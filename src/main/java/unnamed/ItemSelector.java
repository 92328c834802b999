/*
 * Keeps a list of soft-key commands plus one selected and one pending command, and calls refresh
 * on the owning SoftKeyBar after each change so it can redraw. The fire methods pass a command and
 * this selector to the listener. Owner and listener are public fields set from outside, and each
 * notification is skipped while they are null.
 */
package unnamed;

import java.util.Vector;

public final class ItemSelector {

    private SoftKeyCommand selected;
    private SoftKeyCommand pending;
    private Vector   items;
    public EventHandler listener;
    public SoftKeyBar   owner;

    public ItemSelector() {
        items = new Vector();
    }

    /**
     * A command already in the list (by Vector.contains) is ignored and causes no refresh.
     */
    public final void addItem(SoftKeyCommand command) {
        if (command == null) {
            throw new NullPointerException();
        }
        if (!items.contains(command)) {
            items.addElement(command);
            if (owner != null) {
                owner.refresh(this);
            }
        }
    }

    public final void clearItems() {
        items.removeAllElements();
        if (owner != null) {
            owner.refresh(this);
        }
    }

    public final void setSelected(SoftKeyCommand command) {
        if (command == null) {
            throw new NullPointerException();
        }
        selected = command;
        if (owner != null) {
            owner.refresh(this);
        }
    }

    public final void clearSelected() {
        selected = null;
        if (owner != null) {
            owner.refresh(this);
        }
    }

    public final void setPending(SoftKeyCommand command) {
        if (command == null) {
            throw new NullPointerException();
        }
        pending = command;
        if (owner != null) {
            owner.refresh(this);
        }
    }

    public final void clearPending() {
        pending = null;
        if (owner != null) {
            owner.refresh(this);
        }
    }

    /**
     * Clears items, selected and pending with one refresh instead of the three that the separate
     * clear methods would cause.
     */
    public final void reset() {
        items.removeAllElements();
        selected = null;
        pending = null;
        if (owner != null) {
            owner.refresh(this);
        }
    }

    /**
     * Gives the empty string with no items and the single item's label with exactly one. With two
     * or more it gives one shared text from Strings.
     */
    public final String getSelectedText() {
        String txt = null;
        switch (items.size()) {
            case 0:
                txt = "";
                break;
            case 1:
                txt = ((SoftKeyCommand) items.elementAt(0)).label;
                break;
            default:
                txt = Strings.get(37);
                break;
        }
        return txt;

    }

    public final String[] getItemTexts() {
        String[] result = new String[items.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((SoftKeyCommand) items.elementAt(i)).label;
        }
        return result;
    }

    /**
     * Returns "" instead of null when nothing is set, so callers can use the result directly.
     */
    public final String getSelectedName() {
        String result = "";
        if (selected != null) {
            result = selected.label;
        }
        return result;
    }

    public final String getPendingName() {
        String result = "";
        if (pending != null) {
            result = pending.label;
        }
        return result;
    }

    public final boolean hasMultiple() {
        boolean multiple = false;
        if (items.size() > 1) {
            multiple = true;
        }
        return multiple;
    }

    /**
     * selected is passed as it is, so the listener receives null when nothing is selected.
     */
    public final void fireSelected() {
        if (listener != null) {
            listener.handle(selected, this);
        }
    }

    /**
     * index must lie in 0..items.size()-1, or elementAt throws. The lookup happens only when a
     * listener is set.
     */
    public final void fireItem(int index) {
        if (listener != null) {
            SoftKeyCommand item = (SoftKeyCommand) items.elementAt(index);
            listener.handle(item, this);
        }
    }

    public final void firePending() {
        if (listener != null) {
            listener.handle(pending, this);
        }
    }

    /**
     * Reports the owner's menuOpen flag, and false when no owner is attached.
     */
    public final boolean isOwnerActive() {
        boolean active = false;
        if (owner != null) {
            active = owner.menuOpen;
        }
        return active;
    }

}
