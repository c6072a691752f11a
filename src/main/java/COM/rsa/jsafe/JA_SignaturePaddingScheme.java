/*
 * Signature padding schemes, which also report the maximum input length for a modulus length.
 */
package COM.rsa.jsafe;

interface JA_SignaturePaddingScheme extends JA_AllPaddingSchemes {
  int getMaxInputLen ( int modLen );
}
