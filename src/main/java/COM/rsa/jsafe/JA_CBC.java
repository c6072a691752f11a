package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * Cipher block chaining. In encryption, xorVector holds the previous ciphertext block, starting as
 * a copy of the IV. In decryption, cipherVector and xorVector take turns holding it.
 */
final class JA_CBC extends JA_FeedbackMode {
    private byte[] initializationVector;
    private byte[] xorVector;
    private byte[] cipherVector;
    private boolean cipherAvailable = true;
    // For performance reasons we keep availableVector and otherVector around.
    private byte[] availableVector;
    private byte[] otherVector;

    /**
     * Zero means no IV has been set yet, and setIV then accepts any length.
     */
    private int numIVbytes;     // Length of mode's IV values

    JA_CBC() {
    }

    /**
     * Only a null or empty array is accepted.
     */
    JA_CBC(int params[]) throws JSAFE_InvalidParameterException {
        if (params == null || params.length == 0) {  
            // no parameters to set
        } else {
            throw new JSAFE_InvalidParameterException("Feedback Mode expected no parameters");
        }
    }

    /**
     * Create an CBC object.
     *
     * @param buf    byte array containing the initialization vector.
     * @param offset the offset into buf where the IV value begins
     * @param len    byte length of the IV value
     */
    JA_CBC(byte[] buf, int offset, int len) {
        // Copies the IV out of buf. xorVector is a separate copy, so chaining never changes the IV
        // that getIV returns.
        byte[] init = new byte[len];
        byte[] plainArray = new byte[len];
        byte[] cipherArray = new byte[len];
        int i = 0;
        while (i < len) {
            init[i] = buf[offset];
            plainArray[i] = init[i];
            i++;
            offset++;
        }
        initializationVector = init;
        xorVector = plainArray;
        cipherVector = cipherArray;
        numIVbytes = len;
    }

    String getFeedbackMode() {
        return "CBC";
    }

    int getIVSize(int blockLength) {
        // The CBC IV is one cipher block long.
        return blockLength;
    }

    void setIV(byte[] buf, int offset, int length) throws JSAFE_IVException {
        // Once an IV length is set, an IV of a different length is rejected.
        if ((numIVbytes != 0) && (length != numIVbytes)) {
            throw new JSAFE_IVException("Incorrect IV Length");
        }
        // Resets the decryption toggle, so the first block is saved in cipherVector and XORed with
        // xorVector, which holds the new IV.
        cipherAvailable = true;
        // byte arrays to hold initialization vector
        byte[] init = new byte[length];
        byte[] plainArray = new byte[length];
        byte[] cipherArray = new byte[length];

        for (int i = 0; i < length; i++) {
            init[i] = buf[offset];
            plainArray[i] = init[i];
            offset++;
        }
        initializationVector = init;
        xorVector = plainArray;
        cipherVector = cipherArray;
        numIVbytes = length;
    }

    int getIVLength() {
        return numIVbytes;
    }

    byte[] getIV() {
        byte[] output;

        // Returns null when no IV has been set; otherwise a copy of the IV.
        if (numIVbytes == 0) {
            output = null;
        } else {
            output = new byte[numIVbytes];
            for (int i = 0; i < numIVbytes; i++)
                output[i] = initializationVector[i];
        }
        return output;
    }


    void encryptInit(JA_AlgaeBlockCipher algae, JSAFE_SecretKey key,
                     SecureRandom rand) throws JSAFE_InvalidKeyException {
        ((JA_AlgaeSymmetricCipher) algae).encryptInit(key, rand);
    }

    void decryptInit(JA_AlgaeBlockCipher algae, JSAFE_SecretKey key,
                     SecureRandom rand) throws JSAFE_InvalidKeyException {
        ((JA_AlgaeSymmetricCipher) algae).decryptInit(key, rand);
    }


    /**
     * Copies every array, so the clone and the original chain independently.
     */
    public Object clone() throws CloneNotSupportedException {
        JA_CBC tmp = new JA_CBC();
        if (initializationVector != null) {
            tmp.initializationVector = initializationVector.clone();
        }
        if (xorVector != null) {
            tmp.xorVector = xorVector.clone();
        }
        if (cipherVector != null) {
            tmp.cipherVector = cipherVector.clone();
        }
        if (availableVector != null) {
            tmp.availableVector = availableVector.clone();
        }
        if (otherVector != null) {
            tmp.otherVector = otherVector.clone();
        }
        tmp.cipherAvailable = cipherAvailable;
        tmp.numIVbytes = numIVbytes;
        return tmp;
    }


    int encryptBlock(JA_AlgaeBlockCipher algae,
                     byte[] input, int inOffset,
                     byte[] output, int outOffset) {
        // XORs the plaintext into the chaining vector in place before encryption. numIVbytes must
        // equal the cipher's block size.
        for (int k = 0; k < numIVbytes; k++) {
            xorVector[k] ^= input[k + inOffset];
        }
        int val = algae.encryptBlock(xorVector, 0, output, outOffset);
        // The new ciphertext block becomes the chaining value for the next block.
        for (int i = 0; i < numIVbytes; i++) {
            xorVector[i] = output[i + outOffset];
        }
        return val;
    }


    int decryptBlock(JA_AlgaeBlockCipher algae,
                     byte[] input, int inOffset,
                     byte[] output, int outOffset) {
        // note - the variables here are named 'cipher' as they'll contain
        // input ciphertext.  On exit, plaintext will be in output.
        // we don't want to copy the cipher values to memory (slow)
        // so instead, we alternate cipherVector and xorVector, with
        // which is active (available for next block) indicated by a boolean.
        if (cipherAvailable) {
            // For example, block 1 is saved in cipherVector and XORed with xorVector (the IV).
            // Block 2 is saved in xorVector and XORed with cipherVector, which holds block 1.
            availableVector = cipherVector;
            otherVector = xorVector;
        } else {
            availableVector = xorVector;
            otherVector = cipherVector;
        }
        cipherAvailable = !cipherAvailable;

        // keep the block of input - we'll need it later for xoring
        for (int i = 0; i < numIVbytes; i++) {
            // The ciphertext is saved before decryption, so it survives when output overwrites
            // input in the same array.
            availableVector[i] = input[i + inOffset];
        }
        int val = algae.decryptBlock(input, inOffset, output, outOffset);

        for (int j = 0; j < numIVbytes; j++) {
            // The decrypted block XORed with the previous ciphertext (the IV for the first block)
            // gives the plaintext.
            output[j + outOffset] ^= otherVector[j];
        }
        return val;
    }


    void clearSensitiveData() {
        for (int i = 0; i < numIVbytes; i++) {
            initializationVector[i] = xorVector[i] = cipherVector[i] = 0;
        }
        // Resetting numIVbytes lets the next setIV accept any length.
        numIVbytes = 0;
        cipherAvailable = true;
    }


}
