/*
 * Sets the padding contract shared by the schemes: getPadLength sizes the padding for an input
 * length and block size. performPadding fills a block with a SecureRandom at hand, and
 * performUnpadding strips it; both can throw JSAFE_PaddingException.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

interface JA_AllPaddingSchemes extends Cloneable {
    public abstract void setParameters(int params[])
            throws JSAFE_InvalidParameterException;

    public abstract int[] getParameters();

    public abstract String getPaddingScheme();

    public abstract int getPadLength(int inputLen, int blockSize);

    public abstract int performPadding(byte block[], int offset, int len, int blockSize,
                                       SecureRandom random)
            throws JSAFE_PaddingException;

    public abstract int performUnpadding(byte block[], int offset, int len)
            throws JSAFE_PaddingException;
}
