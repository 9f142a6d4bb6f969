/*
 * Adapts an HMAC engine to the Mac interface. The constructor picks the engine from the algorithm
 * name and caches its output size, init keys the engine, and doFinal hashes a whole buffer into a
 * new array of that size.
 */
package unnamed;

public class HmacMac implements Mac {

    protected MacEngine hmac;   //MAC引擎(此处为HMAC引擎)
    protected String algorithmName;  //算法名
    protected int macSize;   //Mac值的大小

    public HmacMac(String algo) {
        algorithmName = algo;
        // The name is matched ignoring case, so "hmacsha1" also selects HMac over this program's
        // SHA-1 digest.
        if(algorithmName.equalsIgnoreCase("HMacSHA1")){
            hmac = new HMac(new Sha1Digest());
        }

        macSize = hmac.getMacSize();

    }

    @Override
    public int getMacSize() {
        return macSize;
    }

    //doFinal(byte[] input)与init(byte[] key)必须配合使用
    @Override
    public byte[] doFinal(byte[] input) {
        byte[] out = new byte[macSize];

        hmac.update(input, 0, input.length);
        hmac.doFinal(out, 0);
        return out;
    }

    //doFinal(byte[] input)与init(byte[] key)必须配合使用
    //此处使用密钥初始化引擎
    @Override
    public void init(byte[] key) {
        try {
            hmac.init(new KeyParameter(key));
        } catch (IllegalArgumentException e) {
            // The exception is rethrown as it is, so a key the engine rejects reaches the caller
            // unchanged.
            throw e;
        }

    }
}
