package unnamed;

/**
 * Counts items.
 */
public interface ItemCounter extends TokenDataSource {

  /**
   * Returns the count of items.
   */
  int getCount();

}
