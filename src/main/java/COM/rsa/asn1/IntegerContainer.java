/*
 * INTEGER with tag 0x02, built either from an int or from magnitude bytes.
 */
package COM.rsa.asn1;

import java.math.BigInteger;

/**
 * The bytes are an unsigned big-endian magnitude. A 0x00 sign byte is written before a magnitude
 * whose top bit is set, and a decode hands the magnitude back without it.
 */
public class IntegerContainer extends ASN1Container
{
  public IntegerContainer(int special, boolean present, int tag, int value)
  {
    // BigInteger.toByteArray gives the shortest two's-complement form, so 128 becomes 00 80. Its
    // first byte has the top bit clear, so getContents writes it without adding a byte.
    super(0x02, BigInteger.valueOf(value).toByteArray(), 0, 0);
    dataLen = data.length;
  }

  public IntegerContainer(int special, boolean present, int tag, byte[] data, int offset, int len)
  {
    super(0x02, data, offset, len);
  }

  byte[] getContents()
  {
    // An empty magnitude is written as the single byte 0.
    int sign = ((dataLen == 0) || ((data[dataOffset] & 0x80) != 0)) ? 1 : 0;
    byte[] contents = new byte[dataLen + sign];
    System.arraycopy(data, dataOffset, contents, sign, dataLen);
    return contents;
  }

  void setContents(byte[] buf, int offset, int len)
    throws ASN_Exception
  {
    // Only a zero that is there to clear the top bit is dropped: 00 80 becomes 80, while a lone 00
    // stays.
    if ((len > 1) && (buf[offset] == 0) && ((buf[offset + 1] & 0x80) != 0)) {
      offset++;
      len--;
    }
    super.setContents(buf, offset, len);
  }
}
