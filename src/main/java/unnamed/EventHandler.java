package unnamed;

/**
 * Receives the soft key commands of an ItemSelector.
 */
public interface EventHandler {
    void handle(Command2 command, ItemSelector source);
}
