/*
 * Builds block ciphers from a three-part name or an encoded algorithm identifier, and declares how
 * they are used: set or generate an IV where the mode needs one, call encryptInit or decryptInit
 * with a JSAFE_SecretKey, feed update calls, and finish with the final call. Unlike the asymmetric
 * and signature factories, getInstance fills in no default part, so the name must give the cipher,
 * the feedback mode and the padding. Refusals from JG_BlockCipher, and IV failures while reading
 * an encoding, all surface as JSAFE_UnimplementedException.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * A symmetric cipher. JG_BlockCipher is the implementation.
 */
public abstract class JSAFE_SymmetricCipher
{
  /**
   * "DES/CBC/NoPad" or "DES/ECB/NoPad" on the "Java" device.
   */
  public static JSAFE_SymmetricCipher getInstance(String transformation, String device)
    throws JSAFE_UnimplementedException
  {
    Object[] objects = JA_ParseTransformation.buildObjects(transformation, "", device);
    JA_ParseTransformation.checkRoles(objects, new Class[] { JA_AlgaeBlockCipher.class,
                                                             JA_FeedbackMode.class,
                                                             JA_SymmetricPaddingScheme.class });
    try {
      return JG_BlockCipher.getInstance((JA_AlgaeBlockCipher) objects[0],
                                        (JA_FeedbackMode) objects[1],
                                        (JA_SymmetricPaddingScheme) objects[2]);
    } catch (JSAFE_InvalidUseException e) {
      throw new JSAFE_UnimplementedException(e.getMessage());
    }
  }

  /**
   * The cipher that the algorithm identifier at offset in ber names, set up from it, IV included.
   */
  public static JSAFE_SymmetricCipher getInstance(byte[] ber, int offset, String device)
    throws JSAFE_UnimplementedException
  {
    // The name is decoded first so that the right cipher exists; setAlgorithmBER then reads the
    // rest of the same encoding, which is how the IV of a CBC identifier reaches the new cipher.
    JSAFE_SymmetricCipher cipher = getInstance(JA_AlgID.berDecodeName(ber, offset), device);
    try {
      cipher.setAlgorithmBER(ber, offset);
    } catch (JSAFE_IVException e) {
      throw new JSAFE_UnimplementedException(e.getMessage());
    }
    return cipher;
  }

  abstract void setAlgorithmBER(byte[] inBER, int offset)
    throws JSAFE_UnimplementedException, JSAFE_IVException;

  public abstract byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException;

  public abstract String getDevice();

  public abstract String getEncryptionAlgorithm();

  public abstract String getFeedbackMode();

  public abstract String getPaddingScheme();

  public abstract int getBlockSize();

  public abstract int getState();

  public abstract int[] getAlgorithmParameters();

  public abstract void setAlgorithmParameters(int[] parameters)
    throws JSAFE_InvalidParameterException;

  public abstract int[] getFeedbackParameters();

  public abstract int[] getPaddingParameters();

  /**
   * The tests set the IV before encryptInit. A CBC cipher initialized without one refuses
   * encryptUpdate with JSAFE_InvalidUseException.
   */
  public abstract void setIV(byte[] iv, int offset, int length) throws JSAFE_IVException;

  public abstract void generateIV(SecureRandom r)
    throws JSAFE_IVException, JSAFE_InvalidUseException;

  public abstract byte[] getIV();

  public abstract int getOutputBufferSize(int inSize);

  public abstract Object clone() throws CloneNotSupportedException;

  public abstract void encryptInit(JSAFE_SecretKey key, SecureRandom r)
    throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException;

  public abstract void encryptReInit() throws JSAFE_InvalidUseException, JSAFE_IVException;

  public abstract int encryptUpdate(byte[] inBuf, int inOffset, int inLen,
                                    byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_IVException;

  /**
   * With NoPad, input that is not a whole number of blocks is refused here with
   * JSAFE_PaddingException, as the tests show for 12 bytes of DES.
   */
  public abstract int encryptFinal(byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_IVException,
           JSAFE_PaddingException;

  /**
   * The same object can switch direction: the tests call decryptInit after encrypting, and the IV
   * set earlier is used again.
   */
  public abstract void decryptInit(JSAFE_SecretKey key, SecureRandom r)
    throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException;

  public abstract void decryptReInit() throws JSAFE_InvalidUseException, JSAFE_IVException;

  public abstract int decryptUpdate(byte[] inBuf, int inOffset, int inLen,
                                    byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_IVException;

  public abstract int decryptFinal(byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException;

  public abstract void clearSensitiveData();
}
