/*
 * Holds an RSA public key as two byte arrays, the modulus and the public exponent, and moves them
 * in and out either raw or as a BER/DER structure. setKeyData(format, data) dispatches on the
 * format name. The BER path decodes an outer sequence holding an algorithm identifier and a bit
 * string, then decodes the bit string's contents as a sequence of two integers. getKeyData(format)
 * mirrors this by DER-encoding the inner sequence first and wrapping its bytes in the outer one,
 * while the raw paths clone both arrays in and out.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN1;
import COM.rsa.asn1.ASN1Container;
import COM.rsa.asn1.BitStringContainer;
import COM.rsa.asn1.EncodedContainer;
import COM.rsa.asn1.EndContainer;
import COM.rsa.asn1.IntegerContainer;
import COM.rsa.asn1.OIDContainer;
import COM.rsa.asn1.SequenceContainer;

class JA_RSAPublicKey extends JSAFE_PublicKey {
  private byte modulus[];
  private byte publicExponent[];

  public String getDevice ( ) { return "Java"; }
  
  public String getAlgorithm ( ) { return "RSA"; }

  public String[] getSupportedSetFormats ( ) {
    String formats[] = { "RSAPublicKey", "RSAPublicKeyBER" };
    return formats;
  }

  public void setKeyData ( byte keyData[][] )
       throws JSAFE_InvalidKeyException {
    // Any other count, such as three arrays, is rejected before either field changes.
    if ( keyData.length != 2 )
      throw new JSAFE_InvalidKeyException ( "Invalid Key Data Format" );
    modulus = keyData[0].clone ();
    publicExponent = keyData[1].clone ();
  }
  
  public void setKeyData ( String format, byte keyData[][] )
       throws JSAFE_InvalidKeyException,
              JSAFE_UnimplementedException {
    // Both fields are cleared first, so a rejected format or a failed decode leaves the key empty
    // rather than holding the old values.
    modulus = null;
    publicExponent = null;
    if ( format.compareTo ( "RSAPublicKeyBER" ) == 0 ) {
      // The BER format takes exactly one array holding the whole encoding, which is decoded from
      // offset 0.
      if ( keyData.length != 1 )
        throw new JSAFE_InvalidKeyException ( "Invalid Key Data Format" );
      setKeyDataBER ( keyData[0], 0 );
    }
    else if ( format.compareTo ( "RSAPublicKey" ) == 0 )
      setKeyData ( keyData );
    else throw new JSAFE_InvalidKeyException ( "Unknown Key Data Format" );
  }

  void setKeyDataBER ( byte keyData[], int off )
       throws JSAFE_InvalidKeyException {
    SequenceContainer sq = new SequenceContainer ( 0, true, 0 );
    EndContainer en = new EndContainer ();
    OIDContainer oid = new OIDContainer ( 0, true, 0, null );
    EncodedContainer enc = new EncodedContainer ( 77824, false, 5, null, 0, 0 );
    ASN1Container bits = new BitStringContainer ( 0, true, 0, null, 0, 0, 0, 1 );
    // Outer pass: a sequence containing a nested sequence of an OID and one further encoded
    // element, followed by a bit string; sq and en are reused as start and end markers.
    ASN1Container outerReader[] = { sq, sq, oid, enc, en, bits, en };
    try { ASN1.berDecode ( keyData, off, outerReader ); }
    catch ( Exception exc ) {
      throw new JSAFE_InvalidKeyException ( "could not decode key from BER" );
    }
    ASN1Container mod = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container exp = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container innerReader[] = { sq, mod, exp, en };
    // Second pass decodes the bit string's content bytes, from its data offset, as a sequence of
    // the modulus and exponent integers.
    try { ASN1.berDecode ( bits.data, bits.dataOffset, innerReader ); }
    catch ( Exception exc ) {
      throw new JSAFE_InvalidKeyException ( "could not decode key from BER" );
    }
    // The integer contents are copied out of the decoder's buffer so the key holds arrays of its
    // own.
    modulus = new byte [ mod.dataLen ];
    for ( int a = 0; a < mod.dataLen; a++ )
      modulus[a] = mod.data[mod.dataOffset + a];
    publicExponent = new byte [ exp.dataLen ];
    for ( int a = 0; a < exp.dataLen; a++ )
      publicExponent[a] = exp.data[exp.dataOffset + a];
  }

  public String[] getSupportedGetFormats ( ) {
    String formats[];
    if ( modulus == null ) formats = new String[0];
    else {
      formats = new String[2];
      formats[0] = "RSAPublicKey";
      formats[1] = "RSAPublicKeyBER";
    }
    return formats;
  }

  public byte[][] getKeyData ( ) {    
    byte keyData[][] = new byte[2][];
    // Assumes a key is present; getKeyData(format) checks modulus before delegating here.
    keyData[0] = modulus.clone ();
    keyData[1] = publicExponent.clone ();
    return keyData;
  }
  
  public byte[][] getKeyData ( String format )
       throws JSAFE_UnimplementedException {
    // Checked before the format name, so an empty key reports missing data even when the format is
    // unknown.
    if ( modulus == null )
      throw new JSAFE_UnimplementedException ( "No Key Data Present" );
    if ( format.compareTo ( "RSAPublicKeyBER" ) == 0 )
      return getKeyDataBER ();
    else if ( format.compareTo ( "RSAPublicKey" ) == 0 )
      return getKeyData ();
    else throw new JSAFE_UnimplementedException ( "Unknown Key Data Format" );
  }
  
  /**
   * Reached only through getKeyData(format), which has already checked modulus; every path that
   * sets modulus also sets publicExponent, so neither length read is on null.
   */
  private byte[][] getKeyDataBER ( )
       throws JSAFE_UnimplementedException {
    SequenceContainer sq = new SequenceContainer ( 0, true, 0 );
    EndContainer en = new EndContainer ();
    IntegerContainer mod = new IntegerContainer ( 0, true, 0, modulus, 0, modulus.length );
    IntegerContainer exp = new IntegerContainer ( 0, true, 0, publicExponent, 0, publicExponent.length );
    ASN1Container innerWriter[] = { sq, mod, exp, en };
    byte rsavals[] = null;
    try { rsavals = ASN1.derEncode ( innerWriter ); }
    catch ( Exception exc ) {
      throw new JSAFE_UnimplementedException ( "could not decode key from BER" );
    }
    OIDContainer oid = new OIDContainer ( 0, true, 0, "RSA" );
    EncodedContainer enc = new EncodedContainer ( 77824, false, 5, null, 0, 0 );
    // The bit string wraps the inner DER bytes whole, with eight bits per byte; for example, 140
    // bytes give 1120 bits.
    BitStringContainer bitcont = new BitStringContainer ( 0, true, 0, rsavals, 0, rsavals.length, 8 * rsavals.length, 1 );
    ASN1Container outerWriter[] = { sq, sq, oid, enc, en, bitcont, en };
    byte ber[] = null;
    try { ber = ASN1.derEncode ( outerWriter ); }
    catch ( Exception exc ) {
      throw new JSAFE_UnimplementedException ( "could not decode key from BER" );
    }
    byte[][] keyData = new byte[1][];
    keyData[0] = ber;
    return keyData;
  }

  public String getFormat ( ) { return "RSAPublicKey"; }

  public byte[] getEncoded ( ) { return null; }
  
  public Object clone ( ) {
    JA_RSAPublicKey newKey = new JA_RSAPublicKey ();
    // Copies each non-null array, so an empty key clones to an empty key.
    if ( modulus != null )
      newKey.modulus = modulus.clone ();
    if ( publicExponent != null )
      newKey.publicExponent = publicExponent.clone ();
    return newKey;
  }

  /**
   * Left empty: modulus and exponent stay set after this call, so getSupportedGetFormats is
   * unaffected.
   */
  public void clearSensitiveData ( ) {
  }

  protected void finalize ( ) { clearSensitiveData (); }
}
