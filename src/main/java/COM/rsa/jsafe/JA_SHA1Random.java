/*
 * Random generator built on JA_DigestRandom; both constructors pass it a new JA_SHA1, a digest
 * length of 20 and the fixed byte table.
 */
package COM.rsa.jsafe;

class JA_SHA1Random extends JA_DigestRandom {
  private static final byte oddConstant[] = {
    (byte) 0xda, 0x39, (byte) 0xa3, (byte) 0xee, 0x5e, 0x6b, 0x4b, 0x0d,
    0x32, 0x55, (byte) 0xbf, (byte) 0xef, (byte) 0x95, 0x60, 0x18, (byte) 0x90,
    (byte) 0xaf, (byte) 0xd8, 0x07, 0x09 };

  JA_SHA1Random ( )
       throws JSAFE_InvalidParameterException {
    super.setDigestInfo ( new JA_SHA1 (), 20, oddConstant );
  }

  JA_SHA1Random ( int args[] )
       throws JSAFE_InvalidParameterException {
    // A null or empty argument array counts as no arguments; any other array is rejected.
    if ( args == null || args.length == 0 )
      super.setDigestInfo ( new JA_SHA1 (), 20, oddConstant );
    else throw new JSAFE_InvalidParameterException ( "Wrong Number of Arguments: expected none" );
  }

  public String getDevice ( ) { return "Java"; }

  public String getAlgorithm ( ) { return "SHA1Random"; }
}
