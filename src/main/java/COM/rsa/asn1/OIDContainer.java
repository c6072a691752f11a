/*
 * OBJECT IDENTIFIER with tag 0x06, mapped to and from library transformation names through a fixed
 * table. Encoding looks the name up and builds the content bytes from the dotted form. Decoding
 * builds the bytes of every table entry and compares them with the input until one matches.
 */
package COM.rsa.asn1;

import java.io.ByteArrayOutputStream;

/**
 * An OBJECT IDENTIFIER, named by the transformation string the library uses for it. Encoding an
 * unknown name, or decoding an OID that is not in the table, is an ASN_Exception.
 */
public class OIDContainer extends ASN1Container
{
  /**
   * Set by the constructor for encoding, and replaced by the matching name after a decode.
   */
  public String transformation;

  /**
   * Pairs of name and dotted OID. Names are compared exactly, so the spelling must match what
   * callers pass.
   */
  private static final String[][] OIDS = {
    { "RSA", "1.2.840.113549.1.1.1" },
    { "MD5", "1.2.840.113549.2.5" },
    { "SHA1", "1.3.14.3.2.26" },
    { "MD5/RSA/PKCS1Block01Padding", "1.2.840.113549.1.1.4" },
    { "SHA1/RSA/PKCS1Block01Padding", "1.2.840.113549.1.1.5" },
    { "DES/CBC/NoPad", "1.3.14.3.2.7" },
    { "DES/ECB/NoPad", "1.3.14.3.2.6" }
  };

  public OIDContainer(int special, boolean present, int tag, String transformation)
  {
    super(0x06, null, 0, 0);
    this.transformation = transformation;
  }

  byte[] getContents()
    throws ASN_Exception
  {
    for (int i = 0; i < OIDS.length; i++) {
      if (OIDS[i][0].equals(transformation)) {
        return encodeOID(OIDS[i][1]);
      }
    }
    throw new ASN_Exception("No OID known for " + transformation);
  }

  void setContents(byte[] buf, int offset, int len)
    throws ASN_Exception
  {
    super.setContents(buf, offset, len);
    for (int i = 0; i < OIDS.length; i++) {
      byte[] known = encodeOID(OIDS[i][1]);
      // A length mismatch rules an entry out before any byte is compared.
      if (known.length != len) continue;
      int j = 0;
      while ((j < len) && (known[j] == buf[offset + j])) j++;
      if (j == len) {
        transformation = OIDS[i][0];
        return;
      }
    }
    throw new ASN_Exception("Unknown OID");
  }

  /**
   * The first two arcs share one value, 40 * first + second; every value is written in base 128,
   * high bit set on all bytes but its last.
   */
  private static byte[] encodeOID(String dotted)
  {
    String[] arcs = dotted.split("\\.");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The loop starts at arc 1 because arc 0 is folded into it. "1.2.840" gives 40 * 1 + 2 = 42,
    // written 2A, then 840, written 86 48 because 840 is 6 * 128 + 72.
    for (int i = 1; i < arcs.length; i++) {
      int value = Integer.parseInt(arcs[i]);
      if (i == 1) value += 40 * Integer.parseInt(arcs[0]);
      int shift = 28;
      while ((shift > 0) && ((value >>> shift) == 0)) shift -= 7;
      for (; shift > 0; shift -= 7) {
        out.write(0x80 | ((value >>> shift) & 0x7F));
      }
      out.write(value & 0x7F);
    }
    return out.toByteArray();
  }
}
