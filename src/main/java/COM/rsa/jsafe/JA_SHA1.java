/*
 * Computes SHA-1 through a JDK MessageDigest and adds what the library needs around it: an
 * algorithm ID, parameter checks, cloning of the running state, and a DER form of the result with
 * a fixed prefix for signatures. The digest and encoded sizes are constants that callers use to
 * size their buffers.
 */
package COM.rsa.jsafe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest. Call digestInit, then digestUpdate any number of times, then digestFinal for the
 * 20-byte result. The compression is handed on to the JDK's "SHA-1" MessageDigest.
 */
final class JA_SHA1
  implements JA_AlgaeDigest
{
  private MessageDigest sha;
  /**
   * Written ahead of the digest by derEncode. It is 15 bytes, so the encoded form is 35 bytes.
   */
  private static final byte[] ENCODE_PREFIX = { 48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20 };

  private static final int SHA1_OUTPUT_SIZE = 20;

  JA_SHA1()
  {
    try {
      this.sha = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      // A JDK without SHA-1 makes construction fail with an unchecked exception.
      throw new IllegalStateException("SHA-1 is missing from the JDK");
    }
  }

  JA_SHA1(int[] params)
    throws JSAFE_InvalidParameterException
  {
    this();
    setParameters(params);
  }

  public void setParameters(int[] params)
    throws JSAFE_InvalidParameterException
  {
    // A null array and an empty array both mean no parameters.
    if ((params != null) && (params.length != 0))
    {
      throw new JSAFE_InvalidParameterException("Wrong Number of parameters: expected none");
    }
  }

  public int[] getParameters()
  {
    return new int[0];
  }

  public String getAlgorithm()
  {
    return "SHA1";
  }

  /**
   * Returns null if the encoder throws.
   */
  public byte[] getDERAlgorithmID()
  {
    try {
      return JA_AlgID.derEncodeAlgID("SHA1", null, 0, 0);
    } catch (Exception e) {
      return null;
    }
  }

  public int getDigestSize()
  {
    return SHA1_OUTPUT_SIZE;
  }

  public int getEncodedDigestSize()
  {
    return ENCODE_PREFIX.length + SHA1_OUTPUT_SIZE;
  }

  /**
   * The running state is copied, so the clone and this object can go on from the same point
   * independently.
   */
  public Object clone() throws CloneNotSupportedException
  {
    // A new object is built first and its fresh MessageDigest is replaced. MessageDigest.clone
    // throws CloneNotSupportedException when the provider cannot copy its state.
    JA_SHA1 clone_sha1 = new JA_SHA1();
    clone_sha1.sha = (MessageDigest) this.sha.clone();
    return clone_sha1;
  }

  public void digestInit()
  {
    this.sha.reset();
  }

  public void digestUpdate(byte[] input, int offset, int inputLen)
  {
    // Zero and negative lengths are ignored instead of reaching MessageDigest.update, which
    // rejects a negative length.
    if (inputLen <= 0) {
      return;
    }
    this.sha.update(input, offset, inputLen);
  }

  /**
   * Writes the 20-byte digest at offset. As with JA_MD5, call digestInit before reuse.
   */
  public int digestFinal(byte[] output, int offset)
  {
    // MessageDigest.digest also resets the JDK state, so the next update starts a new hash.
    byte[] digest = this.sha.digest();
    System.arraycopy(digest, 0, output, offset, SHA1_OUTPUT_SIZE);
    return SHA1_OUTPUT_SIZE;
  }

  /**
   * output needs 35 bytes from outputOffset and digest 20 bytes from digestOffset. Returns 35.
   */
  public int derEncode(byte[] digest, int digestOffset, byte[] output, int outputOffset)
  {
    System.arraycopy(ENCODE_PREFIX, 0, output, outputOffset, ENCODE_PREFIX.length);
    System.arraycopy(digest, digestOffset, output, outputOffset + ENCODE_PREFIX.length,
                     SHA1_OUTPUT_SIZE);
    return ENCODE_PREFIX.length + SHA1_OUTPUT_SIZE;
  }

  public void clearSensitiveData()
  {
    // reset discards whatever input the running hash holds.
    this.sha.reset();
  }
}
