/*
 * Implements the SHA-1 block transform on top of the BlockDigest base class. processWord packs
 * each 4 bytes big-endian into the word buffer and runs processBlock once 16 words are held.
 * processLength places the 64-bit bit count in words 14 and 15. doFinal writes the five 32-bit
 * state words out as a 20-byte result and resets. processBlock expands 16 words to 80, runs 80
 * rounds in four groups of 20, and adds the result into the state, which carries across blocks
 * until reset.
 */
package unnamed;

public class Sha1Digest extends BlockDigest
{
    /**
     * Chaining state: the running hash, updated after each block and written out by doFinal.
     */
    private int h0, h1, h2, h3, h4;

    /**
     * The number of input words held for the current block; reaching 16 triggers processBlock,
     * which sets it back to 0.
     */
    private int wordCount;
    /**
     * Words 0-15 hold the current block. Words 16-79 are the expanded schedule that
     * processBlock fills in.
     */
    private int[] schedule = new int[80];

    public Sha1Digest()
    {
        reset();
    }

    /**
     * Bitwise select for rounds 0-19: for each bit, takes c where b is 1 and d where b is 0.
     */
    private int choose(int b, int c, int d)
    {
        return (b & c) | (~b & d);
    }

    /**
     * XOR of all three inputs, used in rounds 20-39 and 60-79.
     */
    private int parity(int b, int c, int d)
    {
        return (b ^ c ^ d);
    }

    /**
     * Used in rounds 40-59; each result bit is 1 where at least two of the three inputs have a 1.
     */
    private int majority(int b, int c, int d)
    {
        int bc = b & c;
        int bd = b & d;
        int cd = c & d;

        return ((bc | bd) | cd);
    }

    @Override
    public int doFinal(byte[] out, int outOff)
    {
        // finish() from the base class runs before the state is read. The 20 bytes then go to out
        // at offsets 0, 4, 8, 12 and 16, so out needs 20 bytes from outOff.
        finish();

        Base64Util.intToBytes(h0, out, outOff);

        Base64Util.intToBytes(h1, out, outOff + 4);

        Base64Util.intToBytes(h2, out, outOff + 8);

        Base64Util.intToBytes(h3, out, outOff + 12);

        Base64Util.intToBytes(h4, out, outOff + 16);

        // Resetting lets the same object hash a new message right away.
        reset();

        return 20;
    }

    @Override
    public String getAlgorithmName()
    {
        return "SHA-1";
    }

    @Override
    protected void processLength(long bitLength)
    {
        // Words 14 and 15 must be free for the length, so if 15 words are already held, that block
        // is processed first and the length goes into a fresh, zeroed block.
        if (wordCount > 14)
        {
            processBlock();
        }

        // The high 32 bits of the bit count go in word 14 and the low 32 bits in word 15.
        schedule[14] = (int)(bitLength >>> 32);
        schedule[15] = (int)(bitLength & 0xffffffff);
    }

    @Override
    public int getDigestSize()
    {
        return 20;
    }

    @Override
    protected void processWord(byte[] in, int off)
    {
        // Big-endian: the first byte becomes the top 8 bits. Masking the other three with 0xff
        // stops sign extension of negative bytes, and the first byte's extended bits are shifted
        // out.
        schedule[wordCount] = in[off] << 24 | (0xff & in[off + 1]) << 16
                | (0xff & in[off + 2]) << 8 | (0xff & in[off + 3]);

        if (++wordCount == 16)
        {
            processBlock();
        }
    }

    @Override
    public void reset()
    {
        super.reset();

        // The standard SHA-1 starting values for the five state words.
        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0xc3d2e1f0;
        wordCount = 0;

        // Clears all 80 schedule words, not just the 16 input words.
        for (int i = 0; i != schedule.length; i++)
        {
            schedule[i] = 0;
        }
    }

    @Override
    protected void processBlock()
    {
        // Each new word is the XOR of words i-3, i-8, i-14 and i-16, rotated left by 1.
        for (int i = 16; i < 80; i++)
        {
            int t = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16];
            schedule[i] = t << 1 | t >>> 31;
        }

        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        int idx = 0;

        // Instead of shifting five variables every round, each line rotates the roles of a to e,
        // so five lines cover five rounds and four passes give rounds 0-19. The b << 30 | b >>> 2
        // step is a left rotation by 30.
        for (int j = 0; j < 4; j++)
        {
            e += (a << 5 | a >>> 27) + choose(b, c, d) + schedule[idx++] + 0x5a827999;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + choose(a, b, c) + schedule[idx++] + 0x5a827999;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + choose(e, a, b) + schedule[idx++] + 0x5a827999;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + choose(d, e, a) + schedule[idx++] + 0x5a827999;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + choose(c, d, e) + schedule[idx++] + 0x5a827999;
            c = c << 30 | c >>> 2;
        }

        for (int j = 0; j < 4; j++)
        {
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[idx++] + 0x6ed9eba1;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[idx++] + 0x6ed9eba1;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[idx++] + 0x6ed9eba1;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[idx++] + 0x6ed9eba1;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[idx++] + 0x6ed9eba1;
            c = c << 30 | c >>> 2;
        }

        for (int j = 0; j < 4; j++)
        {
            e += (a << 5 | a >>> 27) + majority(b, c, d) + schedule[idx++] + 0x8f1bbcdc;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + majority(a, b, c) + schedule[idx++] + 0x8f1bbcdc;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + majority(e, a, b) + schedule[idx++] + 0x8f1bbcdc;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + majority(d, e, a) + schedule[idx++] + 0x8f1bbcdc;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + majority(c, d, e) + schedule[idx++] + 0x8f1bbcdc;
            c = c << 30 | c >>> 2;
        }

        for (int j = 0; j <= 3; j++)
        {
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[idx++] + 0xca62c1d6;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[idx++] + 0xca62c1d6;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[idx++] + 0xca62c1d6;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[idx++] + 0xca62c1d6;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[idx++] + 0xca62c1d6;
            c = c << 30 | c >>> 2;
        }

        // Adding the round results into the state chains this block to the next one.
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;

        wordCount = 0;

        // Words 0-15 are zeroed so a partial last block starts from zeros; words 16-79 are fully
        // rewritten for every block.
        for (int i = 0; i < 16; i++)
        {
            schedule[i] = 0;
        }
    }
}
