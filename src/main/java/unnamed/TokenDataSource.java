package unnamed;

/**
 * Implementations take input through write over a byte range, and read puts their result into a caller
 * array at an offset.
 */
public interface TokenDataSource {

    String getId();


    int size();


    int read(byte output[], int offset);


    void reset();


    void write(byte input[], int offset, int length);
}
