package unnamed;

/**
 * A keyed MAC over a byte stream: init with the key, update with the data, doFinal writes
 * getMacSize() bytes.
 */
public interface MacEngine
{
    void init(CipherParameters params) throws IllegalArgumentException;

    void update(byte[] in, int inOff, int len);

    int doFinal(byte[] out, int outOff);

    int getMacSize();
}
