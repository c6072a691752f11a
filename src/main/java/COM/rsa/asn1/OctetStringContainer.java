/*
 * OCTET STRING with tag 0x04; its contents are written and read unchanged.
 */
package COM.rsa.asn1;

public class OctetStringContainer extends ASN1Container
{
  public OctetStringContainer(int special, boolean present, int tag, byte[] data, int offset, int len)
  {
    super(0x04, data, offset, len);
  }
}
