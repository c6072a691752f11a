/*
 * Adds to the padding contract the largest input that fits one block.
 */
package COM.rsa.jsafe;

interface JA_AsymmetricPaddingScheme extends JA_AllPaddingSchemes {
    public abstract int getMaxInputLen(int blockSize);
}
