/*
 * Declares a block cipher that reports its block size, is initialised, and processes blocks.
 */
package unnamed;

/**
 * 加密接口
 */
public interface BlockCipher
{
    public int getBlockSize();
    public void init(boolean forEncryption, CipherParameters params);
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff);
}
