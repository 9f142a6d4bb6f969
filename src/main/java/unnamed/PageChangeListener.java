package unnamed;

/**
 * Told by ScrollLayout whenever it moves to another page of the intro.
 */
public interface PageChangeListener {
    void onPageChanged(int whichPage);
}
