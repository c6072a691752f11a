/*
 * Lets an already-encoded element pass through derEncode and berDecode as raw bytes.
 */
package COM.rsa.asn1;

/**
 * One whole element already encoded: tag, length and contents. derEncode writes it as it is when
 * present is true, and nothing when it is false. With the 0x10000 bit of special the element is
 * optional: berDecode takes the next whole element if the enclosing SEQUENCE has one left, and
 * otherwise leaves data null and dataLen 0.
 */
public class EncodedContainer extends ASN1Container
{
  final boolean present;
  final boolean optional;

  public EncodedContainer(int special, boolean present, int tag, byte[] data, int offset, int len)
  {
    // Tag 0 is never compared, because both ASN1 methods handle encoded containers before any tag
    // check.
    super(0, data, offset, len);
    this.present = present;
    this.optional = ((special & 0x10000) != 0);
  }
}
