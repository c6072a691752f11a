package COM.rsa.jsafe;

/**
 * A public key, set and read in the formats that getSupportedSetFormats and getSupportedGetFormats
 * name. JA_RSAPublicKey is the implementation.
 */
public abstract class JSAFE_PublicKey
{
  /**
   * "RSA" on the "Java" device.
   */
  public static JSAFE_PublicKey getInstance(String transformation, String device)
    throws JSAFE_UnimplementedException
  {
    return (JSAFE_PublicKey) JA_ParseTransformation.buildAlgorithm(transformation, "PublicKey", device,
      JSAFE_PublicKey.class);
  }

  public abstract String getDevice();

  public abstract String getAlgorithm();

  public abstract String[] getSupportedSetFormats();

  public abstract void setKeyData(byte[][] keyData) throws JSAFE_InvalidKeyException;

  public abstract void setKeyData(String format, byte[][] keyData)
    throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException;

  public abstract String[] getSupportedGetFormats();

  public abstract byte[][] getKeyData();

  public abstract byte[][] getKeyData(String format) throws JSAFE_UnimplementedException;

  public abstract String getFormat();

  public abstract byte[] getEncoded();

  public abstract Object clone();

  public abstract void clearSensitiveData();
}
