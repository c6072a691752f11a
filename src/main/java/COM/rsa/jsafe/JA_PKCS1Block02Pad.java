/*
 * Pads data into one RSA encryption block and strips that padding again, both in place in the
 * caller's array. Lengths and limits come from the block type 01 scheme. Padding fills the gap
 * before the data with nonzero bytes drawn one at a time from the given SecureRandom.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * PKCS #1 v1.5 encryption padding, block type 02: 00 02, at least eight nonzero random bytes, 00,
 * then the data.
 */
public final class JA_PKCS1Block02Pad extends JA_PaddingScheme
  implements JA_AsymmetricPaddingScheme
{
  /**
   * Block type 01 has the same 11 bytes of overhead, so the lengths are its own.
   */
  private static final JA_PKCS1Block01Pad BLOCK_TYPE_01 = JA_PKCS1Block01Pad.getInstance();

  JA_PKCS1Block02Pad()
  {
  }

  public String getPaddingScheme()
  {
    return "PKCS1Block02Padding";
  }

  public int getPadLength(int dataLen, int blockSize)
  {
    return BLOCK_TYPE_01.getPadLength(dataLen, blockSize);
  }

  public int getMaxInputLen(int blockSize)
  {
    return BLOCK_TYPE_01.getMaxInputLen(blockSize);
  }

  /**
   * Moves the data to the end of the block, then writes the padding in front of it. Returns the
   * padding length.
   */
  public int performPadding(byte[] data, int offset, int dataLen, int totalLen, SecureRandom rand)
    throws JSAFE_PaddingException
  {
    // totalLen is passed as the block size; -1 means the data leaves too little room for the
    // padding.
    if (getPadLength(dataLen, totalLen) == -1) {
      throw new JSAFE_PaddingException("Not enough space to perform padding");
    }
    int paddingLen = totalLen - dataLen;
    // arraycopy handles overlapping ranges, so the data can move right over itself. With totalLen
    // 64 and dataLen 10, paddingLen is 54, the data lands at 54 to 63, and byte 53 is the zero
    // separator.
    System.arraycopy(data, offset, data, offset + paddingLen, dataLen);
    data[offset] = 0;
    data[(offset + 1)] = 2;
    byte[] random = new byte[1];
    for (int j = offset + 2; j < offset + paddingLen - 1; j++) {
      do {
        // Zero bytes are drawn again, because the first zero after 00 02 marks where the data
        // begins.
        rand.nextBytes(random);
      } while (random[0] == 0);
      data[j] = random[0];
    }
    data[(offset + paddingLen - 1)] = 0;
    return paddingLen;
  }

  /**
   * Expects 00 02, a run of nonzero bytes, then 00. Moves the content to offset, zeroes the rest
   * and returns the content length.
   */
  public int performUnpadding(byte[] data, int offset, int totalLen)
    throws JSAFE_PaddingException
  {
    int dataEnd = offset + totalLen;
    int i = offset + 2;
    if ((data[offset] != 0) || (data[(offset + 1)] != 2)) {
      throw new JSAFE_PaddingException("cannot perform unpadding: incorrect format");
    }
    while ((i < dataEnd) && (data[i] != 0)) {
      i++;
    }
    if (i == dataEnd) {
      throw new JSAFE_PaddingException("cannot perform unpadding: incorrect format");
    }
    i++;
    // With 00 02 r r r 00 d d and totalLen 8, the separator is at 5, i becomes 6, and 2 bytes of
    // data remain.
    int newEnd = dataEnd - i;
    System.arraycopy(data, i, data, offset, newEnd);
    // Clears the tail, which held padding and the old copy of the data.
    for (int j = offset + newEnd; j < dataEnd; j++) {
      data[j] = 0;
    }
    return newEnd;
  }
}
