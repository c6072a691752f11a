package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * A symmetric cipher. JG_BlockCipher is the implementation.
 */
public abstract class JSAFE_SymmetricCipher
{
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

  public abstract int encryptFinal(byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_IVException,
           JSAFE_PaddingException;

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
