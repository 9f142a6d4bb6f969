/*
 * Puts the platform's AES cipher behind the BlockCipher interface: init builds a cipher with no
 * padding from the key, then each processBlock call turns exactly one 16-byte block into output.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES, one 16-byte block per processBlock call with no chaining (ECB). The key length picks
 * AES-128/192/256; the callers pass a 24-byte key.
 */
public class BlockCipherEngine implements BlockCipher
{
    private static final int BLOCK_SIZE = 16;

    private Cipher cipher;

    @Override
    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }

    @Override
    public void init(boolean forEncryption, CipherParameters params)
    {
        try
        {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(((KeyParameter) params).getKey(), "AES"));
        }
        catch (GeneralSecurityException e)
        {
            // A key of a length AES does not accept ends here as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
    {
        try
        {
            // init must run first. With no padding, one full block in gives one full block out, so
            // this returns 16.
            return cipher.update(in, inOff, BLOCK_SIZE, out, outOff);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
