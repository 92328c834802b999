package unnamed;

/**
 * Callback interface that receives the code of a pressed key.
 */
public interface KeyListener {
    void onKey(int keyCode);
}
