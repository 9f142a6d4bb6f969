/*
 * Declares the keyed-MAC contract: report the output size, set a key with init, and compute a MAC
 * over a whole buffer with doFinal.
 */
package unnamed;

public interface Mac
{
    int getMacSize();

    byte[] doFinal(byte[] input);

    void init(byte[] key);
}
