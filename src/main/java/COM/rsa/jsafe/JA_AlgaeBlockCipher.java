/*
 * Covers the per-block half of a symmetric cipher: the block size, encrypting and decrypting one
 * block, and converting to and from the algorithm ID that carries the IV.
 */
package COM.rsa.jsafe;

/**
 * A cipher that transforms one block at a time. JG_BlockCipher drives it through a feedback mode;
 * the same object also implements JA_AlgaeSymmetricCipher for its key and name.
 */
interface JA_AlgaeBlockCipher extends Cloneable {
    public abstract int getBlockSize();

    /**
     * Configures this object from the BER-encoded algorithm identifier starting at offset, and
     * returns the IV that it carries.
     */
    public abstract byte[] setAlgorithmBER(byte ber[], int offset)
            throws JSAFE_UnimplementedException;

    public abstract byte[] getDERAlgorithmID(JA_FeedbackMode feedbackMode,
                                             JA_SymmetricPaddingScheme paddingScheme)
            throws JSAFE_UnimplementedException;

    /**
     * Transforms one block from inOffset to outOffset and returns the number of bytes written;
     * JA_DES always returns 8.
     */
    public abstract int encryptBlock(byte input[], int inOffset,
                                     byte output[], int outOffset);

    public abstract int decryptBlock(byte input[], int inOffset,
                                     byte output[], int outOffset);

    /**
     * Public here so that a holder of this interface can clone the cipher; JA_DES gives its clone
     * its own JDK cipher.
     */
    public abstract Object clone()
            throws CloneNotSupportedException;
}
