/*
 * Marker interface for symmetric padding schemes; adds nothing beyond JA_AllPaddingSchemes.
 */
package COM.rsa.jsafe;

interface JA_SymmetricPaddingScheme extends JA_AllPaddingSchemes {
}
