/*
 * Serves as the base for block cipher feedback modes. Each subclass receives the
 * JA_AlgaeBlockCipher on every init and block call instead of keeping it. IV handling, the mode
 * name and the block transforms are left to subclasses. The defaults accept no parameters and
 * report that an IV is required.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

abstract class JA_FeedbackMode implements Cloneable {


    void setParameters(int params[]) throws JSAFE_InvalidParameterException {

        // Null and zero-length arrays both mean no parameters, and any other array throws.
        if (params == null || params.length == 0) {
            // do nothing
        } else {
            throw new JSAFE_InvalidParameterException("Feedback Mode expected no parameters");
        }
    }

    int[] getParameters() {
        // Returns an empty array rather than null, matching the no-parameter rule.
        return new int[0];
    }

    abstract String getFeedbackMode();

    abstract int getIVSize(int blockLen);
    abstract void setIV(byte[] buf, int offset, int length) throws JSAFE_IVException;
    abstract int getIVLength();
    abstract byte[] getIV();

    boolean IVRequired() {
        // Modes that use no IV override this, as JA_ECB does.
        return (true);
    }

    abstract void encryptInit(JA_AlgaeBlockCipher algae, JSAFE_SecretKey key,
                              SecureRandom rand) throws JSAFE_InvalidKeyException;
    abstract void decryptInit(JA_AlgaeBlockCipher algae, JSAFE_SecretKey key,
                              SecureRandom rand) throws JSAFE_InvalidKeyException;

    abstract int encryptBlock(JA_AlgaeBlockCipher algae,
                              byte[] input, int inOffset,
                              byte[] output, int outOffset);
    abstract int decryptBlock(JA_AlgaeBlockCipher algae,
                              byte[] input, int inOffset,
                              byte[] output, int outOffset);

    /**
     * JA_FeedbackMode objects should clear any
     * sensitive data they hold
     */
    abstract void clearSensitiveData();


    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a subclass holding arrays shares them with its
        // copy unless it overrides clone.
        return super.clone();
    }

}
