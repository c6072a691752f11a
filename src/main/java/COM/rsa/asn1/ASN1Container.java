/*
 * Holds a tag and a window of array, offset and length onto contents bytes; subclasses adjust the
 * window when encoding or decoding.
 */
package COM.rsa.asn1;

/**
 * One element of the container arrays that ASN1.derEncode writes and ASN1.berDecode reads. Before
 * an encode, data, dataOffset and dataLen give the contents to write; after a decode they point at
 * the contents found, inside the decoded buffer.
 */
public abstract class ASN1Container
{
  public byte[] data;
  public int dataOffset;
  public int dataLen;

  /**
   * The identifier octet of the element, such as 0x02 for an INTEGER.
   */
  final int universalTag;

  ASN1Container(int universalTag, byte[] data, int offset, int len)
  {
    this.universalTag = universalTag;
    this.data = data;
    this.dataOffset = offset;
    this.dataLen = len;
  }

  /**
   * The contents octets that derEncode writes.
   */
  byte[] getContents()
    throws ASN_Exception
  {
    // getContents returns a fresh copy, so what derEncode writes never shares storage with data.
    byte[] contents = new byte[dataLen];
    System.arraycopy(data, dataOffset, contents, 0, dataLen);
    return contents;
  }

  /**
   * Records the contents octets that berDecode found at offset in buf.
   */
  void setContents(byte[] buf, int offset, int len)
    throws ASN_Exception
  {
    // No copy is made here: the container keeps pointing into buf, which must stay unchanged while
    // its contents are read.
    data = buf;
    dataOffset = offset;
    dataLen = len;
  }
}
