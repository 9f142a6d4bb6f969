/*
 * Holds a private copy of key bytes taken from a slice of the caller's array, and hands that copy
 * out through getKey.
 */
package unnamed;

public class KeyParameter implements CipherParameters
{
    private byte[] keyBytes;

    public KeyParameter(byte[] key)
    {
        this(key, 0, key.length);
    }

    public KeyParameter(byte[] key, int keyOff, int keyLen)
    {
        this.keyBytes = new byte[keyLen];

        // Copies key[keyOff] through key[keyOff + keyLen - 1]; for example, offset 2 and length 4
        // take bytes 2 to 5.
        System.arraycopy(key, keyOff, keyBytes, 0, keyLen);
    }

    public byte[] getKey()
    {
        return keyBytes;
    }
}
