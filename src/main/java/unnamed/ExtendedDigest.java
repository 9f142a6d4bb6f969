package unnamed;

/**
 * A digest that also gives the byte length of its internal block.
 */
public interface ExtendedDigest extends Digest {

  /**
   * Returns the size in bytes of the internal block.
   */
  int getByteLength();

}
