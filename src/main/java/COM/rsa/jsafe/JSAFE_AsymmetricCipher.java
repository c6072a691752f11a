/*
 * Builds asymmetric ciphers from a transformation name or from an encoded algorithm identifier,
 * and declares how callers then use them: an init for one direction, update calls, then the final
 * call. getInstance turns the name into an algorithm object and a padding object. When only the
 * algorithm is named, it adds that algorithm's default padding, then hands both objects to
 * JG_AsymmetricCipher. The BER factory reuses the name factory, then lets the new cipher read its
 * parameters from the same encoding.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * An asymmetric cipher. JG_AsymmetricCipher is the implementation.
 */
public abstract class JSAFE_AsymmetricCipher
{
  /**
   * "RSA/PKCS1Block02Pad" or "RSA/NoPad" on the "Java" device. "RSA" alone takes the
   * algorithm's default padding.
   */
  public static JSAFE_AsymmetricCipher getInstance(String transformation, String device)
    throws JSAFE_UnimplementedException
  {
    // buildObjects yields one object per named part, so a bare algorithm name gives a one-element
    // array.
    Object[] objects = JA_ParseTransformation.buildObjects(transformation, "", device);
    // A lone algorithm gets its default padding here, so it ends up in the same two-object shape
    // that the role check below demands of every name.
    if (objects.length == 1) {
      JA_ParseTransformation.checkRoles(objects, new Class[] { JA_AlgaeAsymmetricCipher.class });
      String padding = ((JA_AlgaeAsymmetricCipher) objects[0]).getDefaultCipherPaddingName();
      objects = new Object[] { objects[0], JA_ParseTransformation.buildObject(padding, null) };
    }
    JA_ParseTransformation.checkRoles(objects, new Class[] { JA_AlgaeAsymmetricCipher.class,
                                                             JA_AsymmetricPaddingScheme.class });
    try {
      return JG_AsymmetricCipher.getInstance((JA_AlgaeAsymmetricCipher) objects[0],
                                             (JA_AsymmetricPaddingScheme) objects[1]);
    } catch (JSAFE_InvalidUseException e) {
      throw new JSAFE_UnimplementedException(e.getMessage());
    }
  }

  /**
   * The cipher that the algorithm identifier at offset in ber names, set up from it.
   */
  public static JSAFE_AsymmetricCipher getInstance(byte[] ber, int offset, String device)
    throws JSAFE_UnimplementedException
  {
    // The name must be decoded first: setAlgorithmBER is an instance method, so the cipher has to
    // exist before the rest of the encoding can be applied to it.
    JSAFE_AsymmetricCipher cipher = getInstance(JA_AlgID.berDecodeName(ber, offset), device);
    cipher.setAlgorithmBER(ber, offset);
    return cipher;
  }

  /**
   * Package-private, so the factory above is what feeds it encodings; it gets the same offset that
   * berDecodeName read from.
   */
  abstract void setAlgorithmBER(byte[] berEncoding, int offset)
    throws JSAFE_UnimplementedException;

  public abstract String getEncryptionAlgorithm();

  public abstract byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException;

  public abstract String getDevice();

  public abstract String getPaddingScheme();

  public abstract int getMaxInputLen();

  public abstract int getInputBlockSize();

  public abstract int getOutputBlockSize();

  public abstract int[] getAlgorithmParameters();

  public abstract int getOutputBufferSize(int inputLen);

  public abstract int getState();

  public abstract Object clone() throws CloneNotSupportedException;

  public abstract void encryptInit(JSAFE_PublicKey publicKey, SecureRandom random)
    throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException;

  public abstract void encryptReInit() throws JSAFE_InvalidUseException;

  public abstract int encryptUpdate(byte[] inputData, int inputDataOffset, int inputDataLen,
                                    byte[] outputData, int outputDataOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException;

  public abstract int encryptFinal(byte[] outputData, int outputDataOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException;

  public abstract void decryptInit(JSAFE_PrivateKey privateKey)
    throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException;

  public abstract void decryptReInit() throws JSAFE_InvalidUseException;

  public abstract int decryptUpdate(byte[] encryptedData, int encryptedDataOffset,
                                    int encryptedDataLen, byte[] outputData,
                                    int outputDataOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException;

  public abstract int decryptFinal(byte[] outputData, int outputDataOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException;

  public abstract void clearSensitiveData();
}
