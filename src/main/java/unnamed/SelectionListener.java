package unnamed;

/**
 * Callback interface that receives the index of the item a list has just selected.
 */
public interface SelectionListener {
    void onSelect(int index);
}
