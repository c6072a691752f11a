/*
 * Implements ECB mode, which hands each block straight to the block cipher with no chaining. It
 * keeps no IV: setIV ignores its input, getIV returns null, both IV sizes are 0 and IVRequired is
 * false. Both init methods cast the engine to JA_AlgaeSymmetricCipher and forward the key and
 * random source.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

final class JA_ECB extends JA_FeedbackMode {

    private int blockLength;

    JA_ECB() {
        // Block length defaults to 8 until setBlockSize changes it.
        blockLength = 8;
    }

    JA_ECB(int params[]) throws JSAFE_InvalidParameterException {
        // A null or empty array is accepted, and any other array is rejected, the same rule as
        // JA_FeedbackMode.setParameters.
        if (params == null || params.length == 0) {  // no parameters to set
        } else {
            throw new JSAFE_InvalidParameterException("Feedback Mode expected no parameters");
        }
        blockLength = 8;
     }

    String getFeedbackMode() {
        return "ECB";
    }
    int getIVSize(int blockLen) {
        return 0;
    }

    void setBlockSize(int blockLength) {
        this.blockLength = blockLength;
    }


    void setIV(byte[] buf, int offset, int length) {
        // nothing to do here - ECB does not require an IV or preserve one.
    }
    int getIVLength() {
        return 0;
    }
    byte[] getIV() {
        return null;
    }
    boolean IVRequired() {
        return (false);
    }
    /**
     * The cast throws ClassCastException if algae is not a JA_AlgaeSymmetricCipher.
     */
    void encryptInit(JA_AlgaeBlockCipher algae, JSAFE_SecretKey key,
                     SecureRandom rand) throws JSAFE_InvalidKeyException {

        ((JA_AlgaeSymmetricCipher)algae).encryptInit(key, rand);
    }
    void decryptInit(JA_AlgaeBlockCipher algae, JSAFE_SecretKey key,
                     SecureRandom rand) throws JSAFE_InvalidKeyException {
        ((JA_AlgaeSymmetricCipher)algae).decryptInit(key, rand);
    }


    int encryptBlock(JA_AlgaeBlockCipher algae,
                     byte[] input, int inOffset,
                     byte[] output, int outOffset) {
        return algae.encryptBlock(input, inOffset, output, outOffset);
    }
    int decryptBlock(JA_AlgaeBlockCipher algae,
                     byte[] input, int inOffset,
                     byte[] output, int outOffset) {
        return algae.decryptBlock(input, inOffset, output, outOffset);
    }

    /**
     * There is nothing to wipe, because ECB holds no IV or chaining state.
     */
    void clearSensitiveData() {
    }
}
