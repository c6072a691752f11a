/*
 * Sets the contract for a cloneable digest engine: digestInit starts a hash, digestUpdate feeds
 * byte ranges and digestFinal writes the result at an offset. derEncode wraps a finished digest,
 * and getEncodedDigestSize gives the size of that wrapped form.
 */
package COM.rsa.jsafe;

interface JA_AlgaeDigest extends Cloneable {
    public abstract void setParameters(int params[])
            throws JSAFE_InvalidParameterException;

    public abstract int[] getParameters();

    public abstract byte[] getDERAlgorithmID();

    public abstract String getAlgorithm();

    public abstract int getDigestSize();

    public abstract int getEncodedDigestSize();

    public abstract void digestInit();

    public abstract void digestUpdate(byte input[], int offset, int len);

    public abstract int digestFinal(byte output[], int offset);

    public abstract int derEncode(byte digest[], int digestOffset, byte output[], int outOffset);

    public abstract void clearSensitiveData();

    public abstract Object clone()
            throws CloneNotSupportedException;
}
