/*
 * Adds and removes PKCS #1 block type 01 padding in place: 00 01, a run of 0xFF bytes, a 00
 * separator, then the data at the end of the block. The 11-byte overhead is the two leading bytes,
 * at least eight 0xFF bytes and the separator.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

public final class JA_PKCS1Block01Pad extends JA_PaddingScheme
  implements JA_SignaturePaddingScheme
{
  public static JA_PKCS1Block01Pad getInstance()
  {
    return new JA_PKCS1Block01Pad();
  }

  protected JA_PKCS1Block01Pad()
  {
  }

  public String getPaddingScheme()
  {
    return "PKCS1Block01Padding";
  }

  public int getPadLength(int dataLen, int blockSize)
  {
    // blockSize 64 with dataLen 20 returns 44; dataLen 54 or more returns -1.
    if ((blockSize < 12) || (dataLen > blockSize - 11)) {
      return -1;
    }
    return blockSize - dataLen;
  }

  public int getMaxInputLen(int blockSize)
  {
    if (blockSize < 12) return 0;
    return blockSize - 11;
  }

  public int performPadding(byte[] data, int offset, int dataLen, int totalLen, SecureRandom rand)
    throws JSAFE_PaddingException
  {
    if ((totalLen < 12) || (dataLen > totalLen - 11)) {
      throw new JSAFE_PaddingException("Not enough space to perform padding");
    }
    int paddingLen = totalLen - dataLen;

    // Copying from back to front moves the data to the end of the block without overwriting bytes
    // not yet copied. Example: totalLen 64 and dataLen 20 put the data at 44..63, the separator at
    // 43 and 0xFF at 2..42.
    int dataEnd = offset + dataLen - 1;
    int i = offset + totalLen - 1;
    int j = dataEnd;
    while (j >= offset) {
      data[i] = data[j];
      i--; j--;
    }
    data[i] = 0;
    data[offset] = 0;
    data[(offset + 1)] = 1;
    j = offset + 2;
    for (; j < i; j++) {
      data[j] = -1;
    }
    return paddingLen;
  }

  /**
   * Checks for 00 01 and a 0xFF run ended by a 00 before the end, moves the data to the front,
   * zeroes the freed tail and returns the data length; with the separator at 43 of 64 it returns
   * 20.
   */
  public int performUnpadding(byte[] data, int offset, int totalLen)
    throws JSAFE_PaddingException
  {
    if ((data[offset] != 0) || (data[(offset + 1)] != 1)) {
      throw new JSAFE_PaddingException("cannot perform unpadding: incorrect format");
    }
    int i = offset + 2;
    int dataEnd = totalLen + offset;
    while ((i < dataEnd) && (data[i] == -1)) {
      i++;
    }
    if (i == dataEnd) {
      throw new JSAFE_PaddingException("cannot perform unpadding: incorrect format");
    }
    if (data[i] != 0) {
      throw new JSAFE_PaddingException("cannot perform unpadding: incorrect format");
    }
    i++;
    int newEnd = dataEnd - i;
    while (i < dataEnd) {
      data[offset] = data[i];
      i++; offset++;
    }
    while (offset < dataEnd) {
      data[offset] = 0;
      offset++;
    }
    return newEnd;
  }
}
