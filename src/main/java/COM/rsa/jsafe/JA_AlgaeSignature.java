/*
 * Sets the contract for a cloneable signature engine that takes a JA_AlgaeDigest and a
 * JA_SignaturePaddingScheme as arguments on each call. Callers can check a pair with
 * isValidDigestAlgorithm and isValidPaddingScheme, then initialize with signInit using a private
 * key or verifyInit using a public key. They then call sign or verify with the same digest and
 * padding objects. sign writes into signature at sigOffset, while verify reads sigLen bytes of
 * signature and returns a boolean.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

interface JA_AlgaeSignature extends Cloneable {
    public abstract void setAlgorithmBER(byte ber[], int offset)
            throws JSAFE_UnimplementedException;

    public abstract void setParameters(int params[])
            throws JSAFE_InvalidParameterException;

    public abstract int[] getParameters();

    /**
     * The identifier depends on both the digest and the padding scheme, since both are arguments.
     */
    public abstract byte[] getDERAlgorithmID(JA_AlgaeDigest digest,
                                             JA_SignaturePaddingScheme paddingScheme)
            throws JSAFE_UnimplementedException;

    public abstract String getAlgorithm();

    public abstract String getDefaultSignaturePaddingName();

    public abstract int getInputBlockSize();

    /**
     * The input limit is asked for per padding scheme, because the scheme is an argument.
     */
    public abstract int getMaxInputLen(
            JA_SignaturePaddingScheme paddingScheme);

    public abstract int getSignatureBlockSize();

    public abstract boolean isValidDigestAlgorithm(JA_AlgaeDigest digest);

    public abstract boolean isValidPaddingScheme(
            JA_SignaturePaddingScheme paddingScheme);

    public abstract void signInit(JSAFE_PrivateKey key,
                                  JA_AlgaeDigest digest,
                                  JA_SignaturePaddingScheme paddingScheme,
                                  SecureRandom random)
            throws JSAFE_InvalidKeyException;

    public abstract void verifyInit(JSAFE_PublicKey key,
                                    JA_AlgaeDigest digest,
                                    JA_SignaturePaddingScheme paddingScheme,
                                    SecureRandom random)
            throws JSAFE_InvalidKeyException;

    public abstract int sign(byte input[], int offset, int len,
                             JA_AlgaeDigest digest,
                             JA_SignaturePaddingScheme paddingScheme,
                             byte signature[], int sigOffset);

    public abstract boolean verify(byte input[], int offset, int len,
                                   JA_AlgaeDigest digest,
                                   JA_SignaturePaddingScheme paddingScheme,
                                   byte signature[], int sigOffset, int sigLen);

    public abstract void clearSensitiveData();

    public abstract Object clone()
            throws CloneNotSupportedException;

    public abstract void obfuscate();

    public abstract void deObfuscate();
}
