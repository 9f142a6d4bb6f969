/*
 * Callbacks for pattern start, clear, each added cell and detection.
 */
package unnamed;

import java.util.List;

public interface PatternListener {

    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List pattern);

    void onPatternDetected(List pattern);
}
