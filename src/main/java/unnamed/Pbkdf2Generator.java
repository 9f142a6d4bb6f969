package unnamed;

/**
 * PBKDF 2 (PKCS#5 v2.0)
 * <p>
 * This class implements the PKCS5 v2.0 Password Based
 * Key Derivation Function 2.
 * <p>
 * It constructs a derived key by applying the pseudo random
 * function to the password and <b>salt</b> <b>iterationCount</b> times.
 */
public class Pbkdf2Generator {
    protected Pbkdf2Parameters params;
    protected Mac prf;

    public Pbkdf2Generator() {
        params = null;
        prf = null;
    }

    public Pbkdf2Generator(Pbkdf2Parameters params) {
        this.params = params;
        this.prf = null;
    }


    /**
     * Perform the integer division a/b and round up if there is a remainder.
     *
     * @param a : numerator
     * @param b : denominator
     * @return the division result rounded up.
     */
    protected int ceilDiv(int a, int b) {
        // Rounds up for positive inputs: ceilDiv(25, 20) is 2.
        return (a / b) + ((a % b) > 0 ? 1 : 0);
    }

    protected void initPrf(byte[] password) {
        // The MAC is built once, then re-keyed with the password on every call.
        if (this.prf == null) {
            this.prf = new HmacMac(params.getAlgorithm());
        }

        this.prf.init(password);
    }

    protected void writeInt32Be(byte[] dest, int pos, int i) {
        // Big-endian 32-bit block index. Each byte cast keeps the low 8 bits of its quotient,
        // which is exact for non-negative values such as block numbers.
        dest[pos + 0] = (byte) (i / (1 << 24));
        dest[pos + 1] = (byte) (i / (1 << 16));
        dest[pos + 2] = (byte) (i / (1 << 8));
        dest[pos + 3] = (byte) (i);

    }

    protected void computeBlock(byte[] dest, int pos, Mac prf, byte[] salt, int iterationCount, int blockNumber) {
        int macSize = prf.getMacSize();
        byte[] temp = new byte[macSize];

        // Calculate Ui in a single continuous buffer

        byte[] last_u_i = new byte[salt.length + 4];
        System.arraycopy(salt, 0, last_u_i, 0, salt.length);
        // U1 is taken over the salt followed by the 4-byte block number. Each later round feeds in
        // the previous U.
        writeInt32Be(last_u_i, salt.length, blockNumber);


        // temp starts at zero, so it ends as U1 ^ U2 ^ ... ^ Uc. With an iterationCount of 0 the
        // block is all zeros.
        for (int counter = 0; counter < iterationCount; counter++) {
            last_u_i = prf.doFinal(last_u_i);
            xorBlocks(temp, last_u_i);
        }

        System.arraycopy(temp, 0, dest, pos, macSize);

    }

    protected void xorBlocks(byte[] a, byte[] b) {
        for (int i = 0; i < a.length; i++) {
            a[i] ^= b[i];
        }
    }


    protected byte[] deriveKey(Mac prf, byte[] salt, int iterationCount, int keyLength) {
        // A null salt is treated as empty.
        if (salt == null) salt = new byte[0];


        int macSize = prf.getMacSize();
        int blockNumber = ceilDiv(keyLength, macSize);
        // Number of bytes used from the last block. Example: keyLength 25 with a 20-byte MAC gives
        // 2 blocks and 5 bytes from the second, filling a 40-byte buffer that is trimmed to 25.
        int blockResidueLen = keyLength - ((blockNumber - 1) * macSize);
        byte[] key = new byte[blockNumber * macSize];
        int position = 0;


        // Perform all the block calculations
        for (int blockIx = 1; blockIx <= blockNumber; blockIx++) {
            computeBlock(key, position, prf, salt, iterationCount, blockIx);
            position += macSize;
        }

        // Trim final key value if it is not a multiple of the Mac Size.
        if (blockResidueLen < macSize) {
            byte[] temp = new byte[keyLength];
            System.arraycopy(key, 0, temp, 0, keyLength);
            key = temp;
        }

        return key;

    }

    /**
     * Derives a key of targetKeyLength bytes from the password;
     * a length of 0 means the MAC size.
     */
    public byte[] generateBytes(byte[] password, int targetKeyLength) {
        this.initPrf(password);

        if (targetKeyLength == 0) targetKeyLength = prf.getMacSize();

        return deriveKey(prf, params.getSalt(), params.getIterationCount(), targetKeyLength);
    }
}
