package unnamed;

/**
 * Implementations take input through update over a byte range, and doFinal puts their result into a
 * caller array at an offset.
 */
public interface Digest {

    String getAlgorithmName();


    int getDigestSize();


    int doFinal(byte output[], int offset);


    void reset();


    void update(byte input[], int offset, int length);
}
