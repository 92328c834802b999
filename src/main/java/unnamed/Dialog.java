package unnamed;

/**
 * Marks a screen that is drawn over the screen behind it instead of replacing it.
 */
public interface Dialog {
}
