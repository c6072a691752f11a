/*
 * Covers the key side of a symmetric cipher: its name and parameters, binding a secret key for one
 * direction, masking the key between uses and dropping it.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

interface JA_AlgaeSymmetricCipher {
    public abstract String getAlgorithm();

    public abstract int[] getParameters();

    public abstract void setParameters(int params[])
            throws JSAFE_InvalidParameterException;

    public abstract void encryptInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException;

    public abstract void decryptInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException;

    /**
     * The key material is masked between operations and unmasked around each block.
     */
    public abstract void obfuscate();

    public abstract void deObfuscate();

    /**
     * In JA_DES this drops the key and its JDK cipher.
     */
    public abstract void clearSensitiveData();
}
