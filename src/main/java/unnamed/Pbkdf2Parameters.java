/*
 * Carries the settings a PBKDF2 run reads: the MAC algorithm name, the salt and the iteration
 * count, plus encoding and key-material fields. Pbkdf2Generator reads the algorithm, salt and
 * count through the three getters.
 */
package unnamed;

/**
 * Parameters holder class for the implementation of Password
 * Base Key Derivation Function 2.
 */
public class Pbkdf2Parameters {
    protected String algorithm;
    protected String encoding;
    protected byte[] salt;
    protected int iterationCount;
    protected byte[] keyMaterial;

    /**
     * Defaults are no algorithm, UTF-8 encoding, no salt and 1000 iterations.
     */
    public Pbkdf2Parameters() {
        algorithm = null;
        encoding = "UTF-8";
        salt = null;
        iterationCount = 1000;
        keyMaterial = null;
    }

    public Pbkdf2Parameters(String algorithm, String encoding, byte[] salt, int iterationCount) {
        this.algorithm = algorithm;
        this.encoding = encoding;
        // The salt array is stored as given, not copied, so later changes by the caller show
        // through getSalt.
        this.salt = salt;
        this.iterationCount = iterationCount;
        this.keyMaterial = null;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public byte[] getSalt() {
        return salt;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }
}
