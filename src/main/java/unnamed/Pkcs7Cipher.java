/*
 * Encrypts and decrypts byte arrays block by block with BlockCipherEngine, adding PKCS#7 padding
 * on the way in and checking and removing it on the way out. Each block goes through processBlock
 * on its own, at the same offset in input and output. Decryption reports a bad length or bad
 * padding by returning null instead of throwing.
 */
package unnamed;

public class Pkcs7Cipher {
    /**
     * pkcs7填充加密
     * @param keyBytes 加密密钥
     * @param data 待加密数据
     * @return 加密后数据
     */
    public static byte[] encryptPkcs7(byte[] keyBytes, byte[] data)
    {
        KeyParameter params = new KeyParameter(keyBytes);
        BlockCipher cipher = new BlockCipherEngine();
        cipher.init(true, params);

        int bSize = cipher.getBlockSize();

        int fullSize;
        byte[] paddingData = new byte[bSize];
        int dLen;
        // An exact multiple of the block size, including empty data, still gets one full extra
        // block in which every byte is the block size; for example, 16 data bytes with 16-byte
        // blocks give 32 output bytes.
        if(data.length % bSize == 0){
            dLen = data.length / bSize;
            fullSize = data.length + bSize;
            for(int i = 0;i < paddingData.length;i++)
            {
                paddingData[i] = (byte) bSize;
            }
        }
        else
        {
            dLen = data.length / bSize;
            // Rounds up to whole blocks. For 20 bytes with 16-byte blocks: dLen is 1, fullSize is
            // 32, remainder is 4 and padLen is 12, so the last block is data bytes 16 to 19
            // followed by twelve bytes of value 12.
            fullSize = (data.length + bSize - 1) / bSize * bSize;
            int remainder = data.length - dLen * bSize;
            int padLen = bSize - remainder;
            int offset = dLen * bSize;
            for(int i = 0;i < remainder;i++,offset++){
                paddingData[i] = data[offset];
            }
            while(remainder < bSize)
            {
                paddingData[remainder++] = (byte) padLen;
            }
        }

        byte[] result = new byte[fullSize];

        // Only the full data blocks are encrypted straight from the input; the partial tail was
        // already moved into paddingData, which becomes the final block.
        for(int i = 0;i < dLen;i++)
        {
            int offset = i * bSize;
            cipher.processBlock(data, offset, result, offset);
        }
        int dataOffset = dLen * bSize;
        cipher.processBlock(paddingData, 0, result, dataOffset);


        return result;
    }

    public static byte[] decryptPkcs7(byte[] keyBytes, byte[] src)
    {
        KeyParameter params = new KeyParameter(keyBytes);
        BlockCipher cipher = new BlockCipherEngine();
        cipher.init(false, params);

        int bSize = cipher.getBlockSize();

        int fullSize = src.length;
        byte[] plainText = null;

        // Empty input, or a length that is not a whole number of blocks, cannot be padded
        // ciphertext.
        if(fullSize == 0 || fullSize % bSize != 0)
        {
            return null;
        }

        plainText = new byte[fullSize];

        for(int i = 0;i < fullSize / bSize;i++)
        {
            int offset = i * bSize;
            cipher.processBlock(src, offset, plainText, offset);
        }

        // The last plaintext byte gives the pad length. It must be from 1 to the block size, and
        // each of the last padSize bytes must equal it, or null is returned. For example, 32 bytes
        // ending in twelve 0x0C bytes yield the first 20.
        int padSize = plainText[fullSize - 1] & 0xff;
        if(padSize < 1 || padSize > bSize)
        {
            return null;
        }
        for(int i = fullSize - padSize;i < fullSize;i++)
        {
            if((plainText[i] & 0xff) != padSize)
            {
                return null;
            }
        }
        int realSize = fullSize - padSize;
        byte[] result = new byte[realSize];
        System.arraycopy(plainText, 0, result, 0, realSize);
        return result;
    }
}
