package COM.rsa.jsafe;

import COM.rsa.asn1.ASN1;
import COM.rsa.asn1.ASN1Container;
import COM.rsa.asn1.EncodedContainer;
import COM.rsa.asn1.EndContainer;
import COM.rsa.asn1.IntegerContainer;
import COM.rsa.asn1.OIDContainer;
import COM.rsa.asn1.OctetStringContainer;
import COM.rsa.asn1.SequenceContainer;

class JA_RSAPrivateKey extends JSAFE_PrivateKey {
  private byte modulus[];
  private byte publicExponent[];
  private byte privateExponent[];
  private byte prime1[];
  private byte prime2[];
  private byte exponent1[];
  private byte exponent2[];
  private byte coefficient[];

  /**
   * True only after a full eight-part set or a BER decode; the two-part form leaves it false, with
   * the public exponent, primes, CRT exponents and coefficient all null.
   */
  private boolean crtInfo = false;
  
  public String getDevice ( ) { return "Java"; }

  public String getAlgorithm ( ) { return "RSA"; }

  public String[] getSupportedSetFormats ( ) {
    String formats[] = { "RSAPrivateKeyCRT", "RSAPrivateKey", "RSAPrivateKeyBER" };
    return formats;
  }

  /**
   * Part order is modulus, public exponent, private exponent, prime1, prime2, exponent1,
   * exponent2, coefficient, which is the same order getKeyData returns.
   */
  public void setKeyData ( byte keyData[][] )
       throws JSAFE_InvalidKeyException {
    // The count is checked before clearKeyData, so a wrong-sized array leaves the current key
    // untouched.
    if ( keyData.length != 8 )
      throw new JSAFE_InvalidKeyException ( "Invalid Key Data Format" );
    clearKeyData ();
    modulus = keyData[0].clone ();
    publicExponent = keyData[1].clone ();
    privateExponent = keyData[2].clone ();
    prime1 = keyData[3].clone ();
    prime2 = keyData[4].clone ();
    exponent1 = keyData[5].clone ();
    exponent2 = keyData[6].clone ();
    coefficient = keyData[7].clone ();

    JSAFE_Obfuscator.register ( privateExponent );
    JSAFE_Obfuscator.register ( prime1 );
    JSAFE_Obfuscator.register ( prime2 );
    JSAFE_Obfuscator.register ( exponent1 );
    JSAFE_Obfuscator.register ( exponent2 );
    JSAFE_Obfuscator.register ( coefficient );
    JSAFE_Obfuscator.obfuscate ( privateExponent );
    JSAFE_Obfuscator.obfuscate ( prime1 );
    JSAFE_Obfuscator.obfuscate ( prime2 );
    JSAFE_Obfuscator.obfuscate ( exponent1 );
    JSAFE_Obfuscator.obfuscate ( exponent2 );
    JSAFE_Obfuscator.obfuscate ( coefficient );
    crtInfo = true;
  }
  
  public void setKeyData ( String format, byte keyData[][] )
       throws JSAFE_UnimplementedException,
              JSAFE_InvalidKeyException {
    // Format names must match exactly; RSAPrivateKeyBER reads only the first array, starting at
    // offset 0.
    if ( format.compareTo ( "RSAPrivateKeyCRT" ) == 0 )
      setKeyData ( keyData );
    else if ( format.compareTo ( "RSAPrivateKey" ) == 0 )
      setAbbreviatedKeyData ( keyData );
    else if ( format.compareTo ( "RSAPrivateKeyBER" ) == 0 )
      setKeyDataBER ( keyData[0], 0 );
    else throw new JSAFE_UnimplementedException ( "Unimplemented Key Format" );
  }
  
  private void setAbbreviatedKeyData ( byte keyData[][] )
       throws JSAFE_InvalidKeyException {
    // Checked before clearing, so a three-part array, for example, is rejected and the old key
    // stays; on success clearKeyData has already set crtInfo to false.
    if ( keyData.length != 2 )
      throw new JSAFE_InvalidKeyException ( "Invalid Key Data Format" );
    clearKeyData ();
    modulus = keyData[0].clone ();
    privateExponent = keyData[1].clone ();
    
    JSAFE_Obfuscator.register ( privateExponent );
    JSAFE_Obfuscator.obfuscate ( privateExponent );
  }

  void setKeyDataBER ( byte keyData[], int off )
       throws JSAFE_InvalidKeyException {
    // Cleared before decoding, so any failure below leaves the key empty rather than holding the
    // old values.
    clearKeyData ();
    SequenceContainer sq = new SequenceContainer ( 0, true, 0 );
    EndContainer en = new EndContainer ();
    IntegerContainer int0 = new IntegerContainer ( 0, true, 0, 0 );
    OIDContainer oid = new OIDContainer ( 0, true, 0, null );
    EncodedContainer enc = new EncodedContainer ( 77824, false, 5, null, 0, 0 );
    ASN1Container root = new OctetStringContainer ( 0, true, 0, null, 0, 0 );
    EncodedContainer attributes = new EncodedContainer ( 106496, false, 0, null, 0, 0 );
    // Outer pass: a sequence holding a version integer, a nested sequence of an OID and one
    // further encoded element, the octet string that carries the key, and one more encoded element
    // read into attributes.
    ASN1Container outerReader[] = { sq, int0, sq, oid, enc, en, root, attributes, en };
    try {
      ASN1.berDecode ( keyData, off, outerReader );
    } catch ( Exception exc ) {
      throw new JSAFE_InvalidKeyException ( "Could not read Key from BER" );
    }
    // Fresh integer containers receive the key values, while sq, int0 and en are reused from the
    // outer pass.
    ASN1Container mod = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container pub = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container priv = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container p1 = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container p2 = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container exp1 = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container exp2 = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    ASN1Container coef = new IntegerContainer ( 0, true, 0, null, 0, 0 );
    // Inner pass decodes the octet string's contents, from its data offset, as a sequence of a
    // version integer followed by the eight parts in the same order as setKeyData(byte[][]).
    ASN1Container innerReader[] = { sq, int0, mod, pub, priv, p1, p2, exp1, exp2, coef, en };
    try {
      ASN1.berDecode ( root.data, root.dataOffset, innerReader );
    } catch ( Exception exc ) {
      throw new JSAFE_InvalidKeyException ( "could not read key from BER" );
    }
    // Each value is copied byte by byte out of the decoder's buffer into an array of its own
    // before the secret ones are registered.
    modulus = new byte [ mod.dataLen ];
    for ( int a = 0; a < mod.dataLen; a++ )
      modulus[a] = mod.data[mod.dataOffset + a];
    publicExponent = new byte [ pub.dataLen ];
    for ( int a = 0; a < pub.dataLen; a++ )
      publicExponent[a] = pub.data[pub.dataOffset + a];

    privateExponent = new byte [ priv.dataLen ];
    for ( int a = 0; a < priv.dataLen; a++ )
      privateExponent[a] = priv.data[priv.dataOffset + a];

    prime1 = new byte [ p1.dataLen ];
    for ( int a = 0; a < p1.dataLen; a++ )
      prime1[a] = p1.data[p1.dataOffset + a];

    prime2 = new byte [ p2.dataLen ];
    for ( int a = 0; a < p2.dataLen; a++ )
      prime2[a] = p2.data[p2.dataOffset + a];

    exponent1 = new byte [ exp1.dataLen ];
    for ( int a = 0; a < exp1.dataLen; a++ )
      exponent1[a] = exp1.data[exp1.dataOffset + a];

    exponent2 = new byte [ exp2.dataLen ];
    for ( int a = 0; a < exp2.dataLen; a++ )
      exponent2[a] = exp2.data[exp2.dataOffset + a];

    coefficient = new byte [ coef.dataLen ];
    for ( int a = 0; a < coef.dataLen; a++ )
      coefficient[a] = coef.data[coef.dataOffset + a];
    JSAFE_Obfuscator.register ( privateExponent );
    JSAFE_Obfuscator.register ( prime1 );
    JSAFE_Obfuscator.register ( prime2 );
    JSAFE_Obfuscator.register ( exponent1 );
    JSAFE_Obfuscator.register ( exponent2 );
    JSAFE_Obfuscator.register ( coefficient );
    JSAFE_Obfuscator.obfuscate ( privateExponent );
    JSAFE_Obfuscator.obfuscate ( prime1 );
    JSAFE_Obfuscator.obfuscate ( prime2 );
    JSAFE_Obfuscator.obfuscate ( exponent1 );
    JSAFE_Obfuscator.obfuscate ( exponent2 );
    JSAFE_Obfuscator.obfuscate ( coefficient );
    crtInfo = true;
  }
  
  /**
   * Deregisters the secret parts, then drops every part. Afterwards modulus is null, so every
   * getter treats the key as empty.
   */
  private void clearKeyData ( ) {
    modulus = null;
    publicExponent = null;
    if ( privateExponent != null )
      JSAFE_Obfuscator.deregister ( privateExponent );
    if ( prime1 != null )
      JSAFE_Obfuscator.deregister ( prime1 );
    if ( prime2 != null )
      JSAFE_Obfuscator.deregister ( prime2 );
    if ( exponent1 != null )
      JSAFE_Obfuscator.deregister ( exponent1 );
    if ( exponent2 != null )
      JSAFE_Obfuscator.deregister ( exponent2 );
    if ( coefficient != null )
      JSAFE_Obfuscator.deregister ( coefficient );
    privateExponent = prime1 = prime2 = exponent1 = exponent2 = coefficient = null;
    crtInfo = false;
  }

  /**
   * Lists what getKeyData(format) will accept: nothing when empty, only the two-part form without
   * CRT parts, and all three formats otherwise.
   */
  public String[] getSupportedGetFormats ( ) {
    String formats[];
    if ( modulus == null ) formats = new String[0];
    else if ( !crtInfo ) {
      formats = new String[1];
      formats[0] = "RSAPrivateKey";
    } else {
      formats = new String[3];
      formats[0] = "RSAPrivateKeyCRT";
      formats[1] = "RSAPrivateKey";
      formats[2] = "RSAPrivateKeyBER";
    }
    return formats;
  }

  public byte[][] getKeyData ( ) {
    byte keyData[][];
    // Returns an empty array rather than throwing when the CRT parts are missing, for example
    // after a two-part set.
    if ( modulus == null || crtInfo != true )
      keyData = new byte[0][];
    else {
      JSAFE_Obfuscator.deobfuscate ( privateExponent );
      JSAFE_Obfuscator.deobfuscate ( prime1 );
      JSAFE_Obfuscator.deobfuscate ( prime2 );
      JSAFE_Obfuscator.deobfuscate ( exponent1 );
      JSAFE_Obfuscator.deobfuscate ( exponent2 );
      JSAFE_Obfuscator.deobfuscate ( coefficient );
      keyData = new byte[8][];
      keyData[0] = modulus.clone ();
      keyData[1] = publicExponent.clone ();
      keyData[2] = privateExponent.clone ();
      keyData[3] = prime1.clone ();
      keyData[4] = prime2.clone ();
      keyData[5] = exponent1.clone ();
      keyData[6] = exponent2.clone ();
      keyData[7] = coefficient.clone ();
      JSAFE_Obfuscator.obfuscate ( privateExponent );
      JSAFE_Obfuscator.obfuscate ( prime1 );
      JSAFE_Obfuscator.obfuscate ( prime2 );
      JSAFE_Obfuscator.obfuscate ( exponent1 );
      JSAFE_Obfuscator.obfuscate ( exponent2 );
      JSAFE_Obfuscator.obfuscate ( coefficient );
    }
    return keyData;
  }

  public byte[][] getKeyData ( String format )
       throws JSAFE_UnimplementedException {
    // Unlike getKeyData(), each format here throws when its data are absent instead of returning
    // an empty array.
    if ( format.compareTo ( "RSAPrivateKeyCRT" ) == 0 ) {
      if ( modulus != null && crtInfo == true )
        return getKeyData ();
      else throw new JSAFE_UnimplementedException ( "No Key Data Present" );
    } else if ( format.compareTo ( "RSAPrivateKeyBER" ) == 0 ) {
      if ( modulus != null && crtInfo == true )
        return getKeyDataBER ();
      else throw new JSAFE_UnimplementedException ( "No Key Data Present" );
    } else if ( format.compareTo ( "RSAPrivateKey" ) == 0 ) {
      // The two-part form needs only the modulus and private exponent, so it also works on a full
      // CRT key.
      if ( modulus != null )
        return getAbbreviatedKeyData ();
      else throw new JSAFE_UnimplementedException ( "No Key Data Present" );
    } else throw new JSAFE_UnimplementedException ( "Unimplemented Key Data Format" );
  }

  private byte[][] getAbbreviatedKeyData ( ) {
    if ( modulus == null )
      return new byte[0][];
    JSAFE_Obfuscator.deobfuscate ( privateExponent );
    byte[][] keyData = new byte[2][];
    keyData[0] = modulus.clone ();
    keyData[1] = privateExponent.clone ();
    JSAFE_Obfuscator.obfuscate ( privateExponent );
    return keyData;
  }
  
  private byte[][] getKeyDataBER ( )
       throws JSAFE_UnimplementedException {
    if ( modulus == null || crtInfo != true )
      throw new JSAFE_UnimplementedException ( "Key Data Format Unavailable" );
    JSAFE_Obfuscator.deobfuscate ( privateExponent );
    JSAFE_Obfuscator.deobfuscate ( prime1 );
    JSAFE_Obfuscator.deobfuscate ( prime2 );
    JSAFE_Obfuscator.deobfuscate ( exponent1 );
    JSAFE_Obfuscator.deobfuscate ( exponent2 );
    JSAFE_Obfuscator.deobfuscate ( coefficient );
    SequenceContainer sq = new SequenceContainer ( 0, true, 0 );
    EndContainer en = new EndContainer ();
    IntegerContainer int0 = new IntegerContainer ( 0, true, 0, 0 );
    IntegerContainer mod = new IntegerContainer ( 0, true, 0, modulus, 0, modulus.length );
    IntegerContainer pub = new IntegerContainer ( 0, true, 0, publicExponent, 0, publicExponent.length );
    IntegerContainer priv = new IntegerContainer ( 0, true, 0, privateExponent, 0, privateExponent.length );
    IntegerContainer p1 = new IntegerContainer ( 0, true, 0, prime1, 0, prime1.length );
    IntegerContainer p2 = new IntegerContainer ( 0, true, 0, prime2, 0, prime2.length );
    IntegerContainer e1 = new IntegerContainer ( 0, true, 0, exponent1, 0, exponent1.length );
    IntegerContainer e2 = new IntegerContainer ( 0, true, 0, exponent2, 0, exponent2.length );
    IntegerContainer coef = new IntegerContainer ( 0, true, 0, coefficient, 0, coefficient.length );
    // Inner structure: version integer 0, then the eight parts in CRT order.
    ASN1Container innerWriter[] = { sq, int0, mod, pub, priv, p1, p2, e1, e2, coef, en };
    byte rsavals[] = null;
    try { rsavals = ASN1.derEncode ( innerWriter ); }
    catch ( Exception exc ) {
      throw new JSAFE_UnimplementedException ( "Could not compute BER" );
    } finally {
      JSAFE_Obfuscator.obfuscate ( privateExponent );
      JSAFE_Obfuscator.obfuscate ( prime1 );
      JSAFE_Obfuscator.obfuscate ( prime2 );
      JSAFE_Obfuscator.obfuscate ( exponent1 );
      JSAFE_Obfuscator.obfuscate ( exponent2 );
      JSAFE_Obfuscator.obfuscate ( coefficient );
    }
    // The outer structure mirrors the one setKeyDataBER reads, with the inner DER bytes carried in
    // the octet string.
    OIDContainer oid = new OIDContainer ( 0, true, 0, "RSA" );
    EncodedContainer enc = new EncodedContainer ( 77824, false, 5, null, 0, 0 );
    OctetStringContainer root = new OctetStringContainer ( 0, true, 0, rsavals, 0, rsavals.length );
    EncodedContainer attributes = new EncodedContainer ( 106496, false, 0, null, 0, 0 );
    ASN1Container outerWriter[] = { sq, int0, sq, oid, enc, en, root, attributes, en };
    byte sequence[] = null;
    try { sequence = ASN1.derEncode ( outerWriter ); }
    catch ( Exception exc ) {
      throw new JSAFE_UnimplementedException ( "Could not compute BER" );
    }
    // rsavals holds the plain secret values and is passed to deregister once the outer encoding
    // has been built from it.
    JSAFE_Obfuscator.deregister ( rsavals );
    byte[][] keyData = new byte[1][];
    keyData[0] = sequence;
    return keyData;
  }

  /**
   * Returns the CRT format name even for a key that was set from the two-part form.
   */
  public String getFormat ( ) { return "RSAPrivateKeyCRT"; }
  
  /**
   * Returns null; the encoding is available through getKeyData with the RSAPrivateKeyBER format.
   */
  public byte[] getEncoded ( ) { return null; }
  
  public Object clone ( ) {
    JA_RSAPrivateKey newKey = new JA_RSAPrivateKey ();
    if ( modulus != null )
      newKey.modulus = modulus.clone ();
    if ( publicExponent != null )
      newKey.publicExponent = publicExponent.clone ();
    if ( privateExponent != null ) {
      newKey.privateExponent = JSAFE_Obfuscator.copy ( privateExponent );
    }
    if ( prime1 != null )
      newKey.prime1 = JSAFE_Obfuscator.copy ( prime1 );
    if ( prime2 != null )
      newKey.prime2 = JSAFE_Obfuscator.copy ( prime2 );
    if ( exponent1 != null )
      newKey.exponent1 = JSAFE_Obfuscator.copy ( exponent1 );
    if ( exponent2 != null )
      newKey.exponent2 = JSAFE_Obfuscator.copy ( exponent2 );
    if ( coefficient != null )
      newKey.coefficient = JSAFE_Obfuscator.copy ( coefficient );
    newKey.crtInfo = crtInfo;
    return newKey;
  }

  public void clearSensitiveData ( ) { clearKeyData (); }
  
  /**
   * When the object is collected, its secret arrays are deregistered and every part is dropped
   * through clearKeyData.
   */
  protected void finalize ( ) { clearSensitiveData (); }
}
