package unnamed;

/**
 * Receives the soft key commands of an ItemSelector.
 */
public interface EventHandler {
    /**
     * Called with the pressed command and the selector it came from.
     */
    void handle(SoftKeyCommand command, ItemSelector source);
}
