/*
 * BIT STRING with tag 0x03, adding and removing the leading unused-bits byte around whole-byte
 * contents.
 */
package COM.rsa.asn1;

/**
 * The contents are whole bytes: the unused-bits byte is always 0. After a decode, data, dataOffset
 * and dataLen point past it.
 */
public class BitStringContainer extends ASN1Container
{
  public BitStringContainer(int special, boolean present, int tag, byte[] data, int offset, int len,
                            int bitLength, int unused)
  {
    super(0x03, data, offset, len);
  }

  byte[] getContents()
  {
    // A new array starts zeroed, so index 0, the unused-bits byte, is 0.
    byte[] contents = new byte[dataLen + 1];
    System.arraycopy(data, dataOffset, contents, 1, dataLen);
    return contents;
  }

  void setContents(byte[] buf, int offset, int len)
    throws ASN_Exception
  {
    if (len < 1) {
      throw new ASN_Exception("BIT STRING without its unused-bits byte");
    }
    // The byte is skipped: contents 00 AB CD leave the window on AB CD.
    super.setContents(buf, offset + 1, len - 1);
  }
}
