/*
 * A padding scheme that adds nothing: it pads only empty input and rejects anything else, and
 * unpadding returns the length it was given.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

final class JA_NoPad extends JA_PaddingScheme
  implements JA_SymmetricPaddingScheme, JA_AsymmetricPaddingScheme, JA_SignaturePaddingScheme
{
  JA_NoPad()
  {
  }

  JA_NoPad(int[] params)
    throws JSAFE_InvalidParameterException
  {
    super.setParameters(params);
  }

  public String getPaddingScheme()
  {
    return "NoPad";
  }

  public int getPadLength(int dataLen, int blockSize)
  {
    return 0;
  }

  public int getMaxInputLen(int blockSize)
  {
    return -1;
  }

  public int performPadding(byte[] data, int offset, int dataLen, int totalLen, SecureRandom rand)
    throws JSAFE_PaddingException
  {
    // With no input bytes there is nothing to pad, so zero bytes are added; any other length
    // throws.
    if (dataLen == 0) return 0;
    throw new JSAFE_PaddingException("The input requires padding, but NoPad was instantiated.");
  }

  public int performUnpadding(byte[] data, int offset, int totalLen)
    throws JSAFE_PaddingException
  {
    // Nothing is removed; all totalLen bytes count as data.
    return totalLen;
  }
}
