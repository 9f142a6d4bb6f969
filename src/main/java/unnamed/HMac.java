package unnamed;

/**
 * HMAC (RFC 2104) over one of the tree's digests. After doFinal the engine is keyed again, so
 * the same key can MAC the next message without another init.
 */
public class HMac implements MacEngine
{
    private static final byte IPAD = (byte) 0x36;
    private static final byte OPAD = (byte) 0x5C;

    private ExtendedDigest digest;
    private int digestSize;
    private int blockLength;

    private byte[] inputPad;
    private byte[] outputPad;

    public HMac(ExtendedDigest digest)
    {
        this.digest = digest;
        this.digestSize = digest.getDigestSize();
        this.blockLength = digest.getByteLength();
        this.inputPad = new byte[blockLength];
        this.outputPad = new byte[blockLength];
    }

    @Override
    public void init(CipherParameters params)
    {
        digest.reset();

        byte[] key = ((KeyParameter) params).getKey();
        int keyLength = key.length;

        // A key longer than a block is replaced by its digest.
        if (keyLength > blockLength)
        {
            digest.update(key, 0, keyLength);
            digest.doFinal(inputPad, 0);
            keyLength = digestSize;
        }
        else
        {
            System.arraycopy(key, 0, inputPad, 0, keyLength);
        }

        for (int i = keyLength; i < blockLength; i++)
        {
            inputPad[i] = 0;
        }

        for (int i = 0; i < blockLength; i++)
        {
            outputPad[i] = (byte) (inputPad[i] ^ OPAD);
            inputPad[i] ^= IPAD;
        }

        digest.update(inputPad, 0, blockLength);
    }

    @Override
    public void update(byte[] in, int inOff, int len)
    {
        digest.update(in, inOff, len);
    }

    @Override
    public int doFinal(byte[] out, int outOff)
    {
        byte[] inner = new byte[digestSize];
        digest.doFinal(inner, 0);

        digest.update(outputPad, 0, blockLength);
        digest.update(inner, 0, digestSize);
        int len = digest.doFinal(out, outOff);

        // Keyed again for the next message.
        digest.update(inputPad, 0, blockLength);

        return len;
    }

    @Override
    public int getMacSize()
    {
        return digestSize;
    }
}
