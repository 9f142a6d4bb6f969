package unnamed;

/**
 * Implementations take input through update over a byte range and write their result into a caller
 * array at an offset.
 */
public interface TokenDataSource {

    String getName();


    int getSize();


    int writeResult(byte output[], int offset);


    void reset();


    void update(byte input[], int offset, int length);
}
