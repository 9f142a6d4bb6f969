package unnamed;

/**
 * HMAC (RFC 2104) over one of the tree's digests. After doFinal the engine is keyed again, so
 * the same key can MAC the next message without another init.
 */
public class HMac implements MacEngine
{
    private static final byte IPAD = (byte) 0x36;
    private static final byte OPAD = (byte) 0x5C;

    private ItemCounter digest;
    private int digestSize;
    private int blockLength;

    private byte[] inputPad;
    private byte[] outputPad;

    public HMac(ItemCounter digest)
    {
        this.digest = digest;
        this.digestSize = digest.size();
        this.blockLength = digest.getCount();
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
            digest.write(key, 0, keyLength);
            digest.read(inputPad, 0);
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

        digest.write(inputPad, 0, blockLength);
    }

    @Override
    public void update(byte[] in, int inOff, int len)
    {
        digest.write(in, inOff, len);
    }

    @Override
    public int doFinal(byte[] out, int outOff)
    {
        byte[] inner = new byte[digestSize];
        digest.read(inner, 0);

        digest.write(outputPad, 0, blockLength);
        digest.write(inner, 0, digestSize);
        int len = digest.read(out, outOff);

        // Keyed again for the next message.
        digest.write(inputPad, 0, blockLength);

        return len;
    }

    @Override
    public int getMacSize()
    {
        return digestSize;
    }
}
