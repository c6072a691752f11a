/*
 * Sets the contract for a cloneable raw asymmetric block cipher engine. Callers set the algorithm
 * from BER or from integer parameters and choose an arithmetic class. They then initialize with a
 * public key to encrypt or a private key to decrypt, and move single blocks through encryptBlock
 * or decryptBlock. Input and output block sizes are reported separately for each direction. A
 * JA_AsymmetricPaddingScheme is passed only to the size and identifier queries, not to the block
 * calls.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

interface JA_AlgaeAsymmetricCipher extends Cloneable {
    public abstract void setAlgorithmBER(byte ber[], int offset)
            throws JSAFE_UnimplementedException;

    public abstract String getAlgorithm();

    public abstract String getDefaultCipherPaddingName();

    /**
     * The DER identifier is built for the given padding scheme, so one engine can report different
     * identifiers.
     */
    public abstract byte[] getDERAlgorithmID(
            JA_AsymmetricPaddingScheme paddingScheme)
            throws JSAFE_UnimplementedException;

    /**
     * The limit depends on the padding scheme, which is passed in with each query.
     */
    public abstract int getMaxInputLen(
            JA_AsymmetricPaddingScheme paddingScheme);

    public abstract int getEncryptInputBlockSize();

    public abstract int getEncryptOutputBlockSize();

    public abstract int getDecryptInputBlockSize();

    public abstract int getDecryptOutputBlockSize();

    public abstract void setParameters(int params[])
            throws JSAFE_InvalidParameterException;

    public abstract int[] getParameters();

    public abstract void setArithmetic(Class arithmetic)
            throws JSAFE_InvalidArithmeticException;

    public abstract boolean isValidInputBlock(byte input[], int offset);

    public abstract void encryptInit(JSAFE_PublicKey key,
                                     SecureRandom random)
            throws JSAFE_InvalidKeyException;

    public abstract void decryptInit(JSAFE_PrivateKey key,
                                     SecureRandom random)
            throws JSAFE_InvalidKeyException;

    public abstract int encryptBlock(byte input[], int inOffset,
                                     byte output[], int outOffset);

    public abstract int decryptBlock(byte input[], int inOffset,
                                     byte output[], int outOffset);

    public abstract void clearSensitiveData();

    public abstract Object clone()
            throws CloneNotSupportedException;

    public abstract void obfuscate();

    public abstract void deObfuscate();
}
